/*
 * Checks the start flow under Robolectric: which activity the splash, initial and login screens
 * ask Android to start, against the test server and stored login that AppTest provides. Each test
 * builds an activity with setup(), acts on its views, then reads the class name from the intent
 * nextStarted returns. PaperIO is written to set up stored credentials or read to check them.
 */
package com.bratalia.music.start

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.ui.activity.InitialActivity
import com.bratalia.music.ui.activity.RegisterChooseActivity
import com.bratalia.music.ui.activity.SplashActivity
import com.bratalia.music.ui.activity.login.LoginActivity
import com.bratalia.music.ui.activity.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class StartTest : AppTest() {

    /**
     * setup() runs the splash activity through create, start and resume. The controller is then
     * dropped, and only the class name of the next started intent is returned.
     */
    private fun splashLeadsTo() = Robolectric.buildActivity(SplashActivity::class.java).setup().let { nextStarted().component!!.className }

    @Test
    fun `J1 a stored login the server accepts opens the main screen`() {
        loggedIn()
        assertEquals(MainActivity::class.java.name, splashLeadsTo())
    }

    @Test
    fun `J1 no stored login, or one the server refuses, opens the initial screen`() {
        // Nothing has been stored yet, so this first check covers the case with no login at all.
        assertEquals(InitialActivity::class.java.name, splashLeadsTo())
        // The user exists on the server, but the stored credentials carry the token "stale". The
        // splash screen must therefore check the login, not merely find credentials stored.
        PaperIO.saveAuthCred(server.addUser("bob", "bob@mail.example", "Secret12", "Bob").copy(loginToken = "stale"))
        assertEquals(InitialActivity::class.java.name, splashLeadsTo())
    }

    @Test
    fun `J1 leaving the splash screen before it moves on opens nothing`() {
        // The activity is torn down straight after setup, before any delayed move it may have
        // queued.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        // Ten rounds each advance the main looper's clock by 50 ms and sleep 20 ms of real time.
        // That is 500 ms of looper time and at least 200 ms of wall time, so delayed posts and
        // work on other threads can both come due before the check.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun `J3 the initial screen leads to sign up and to log in`() {
        val initial = Robolectric.buildActivity(InitialActivity::class.java).setup().get()
        initial.findViewById<Button>(R.id.bt_sign).performClick()
        assertEquals(RegisterChooseActivity::class.java.name, nextStarted().component!!.className)
        initial.findViewById<TextView>(R.id.tv_login).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    /**
     * Fills both fields and clicks send without waiting for the server. The activity is returned
     * so a test can go on reading its views.
     */
    private fun logIn(name: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_username).setText(name)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<Button>(R.id.bt_send).performClick()
        return login
    }

    @Test
    fun `J4 log in with the username or the email opens the main screen and keeps the login`() {
        server.addUser("carl", "carl@mail.example", "Secret12", "Carl")
        logIn("carl", "Secret12")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("carl", PaperIO.getAuthCred()!!.username)
        logIn("carl@mail.example", "Secret12")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun `J4 a wrong password shows the server's error, and a weak one keeps the button disabled`() {
        server.addUser("dora", "dora@mail.example", "Secret12", "Dora")
        val login = logIn("dora", "Wrong123")
        // The server's answer is read through a toast, so the test polls for one before comparing
        // its text.
        waitUntil("the error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast())
        assertTrue(PaperIO.getAuthCred() == null)
        // "secret" has no capital and no digit, unlike "Secret12". The button is read right after
        // setText, so its state must follow the text at once.
        login.findViewById<EditText>(R.id.et_password).setText("secret")
        assertFalse(login.findViewById<Button>(R.id.bt_send).isEnabled)
    }
}
