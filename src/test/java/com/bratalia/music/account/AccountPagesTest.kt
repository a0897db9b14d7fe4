/*
 * Covers the account pages reached before login: an email confirmation link opened through the
 * splash screen, the forgotten password flow and the support email link. Each test launches an
 * activity, acts on its views and follows the next started activity. It checks both the intents
 * and the stub server's state.
 */
package com.bratalia.music.account

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.bratalia.music.AppTest
import com.bratalia.music.R
import com.bratalia.music.ui.activity.InitialActivity
import com.bratalia.music.ui.activity.RestorePasswordSuccessActivity
import com.bratalia.music.ui.activity.SplashActivity
import com.bratalia.music.ui.activity.login.LoginActivity
import com.bratalia.music.ui.activity.restorePassword.RestorePasswordActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

class AccountPagesTest : AppTest() {
    private fun login() = launch<LoginActivity>(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))

    @Test
    fun confirmationLinkConfirmsAndOpensLogin() {
        val user = server.addUser("newbie", "newbie@mail.example", "Secret12", "New Bie", confirmed = false)
        // The link points at the stub server, so the splash screen's request for it reaches the
        // test backend.
        val link = Uri.parse(server.server.url("/api/app_confirm?userId=${user.id}").toString())
        launch<SplashActivity>(Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        // Checks the server side as well: following the link marks the user confirmed, not just
        // opening login.
        assertEquals(true, server.user(user.id).confirmedEmail)
    }

    @Test
    fun confirmationLinkThatCannotBeReachedOpensTheInitialScreen() {
        // Binds a free port and closes it at once, so nothing listens there and the connection is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The user id does not exist; only the failed connection matters here.
        val link = Uri.parse("http://127.0.0.1:$closedPort/api/app_confirm?userId=u1")
        launch<SplashActivity>(Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        assertEquals(InitialActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun forgottenPasswordSendsResetMail() {
        server.addUser("ann", "ann@mail.example", "Secret12", "Ann Lee")
        login().findViewById<View>(R.id.tv_forgot).performClick()
        val restore = launch<RestorePasswordActivity>(nextStarted())
        val send = restore.findViewById<View>(R.id.bt_send)
        restore.findViewById<EditText>(R.id.et_username).setText("ann.mail.example")
        // An address without '@' must leave the send button disabled.
        assertFalse(send.isEnabled)
        restore.findViewById<EditText>(R.id.et_username).setText("ann@mail.example")
        send.performClick()
        val success = launch<RestorePasswordSuccessActivity>(nextStarted())
        // The toast names the address that was typed, and it is read after the success screen has
        // started.
        assertEquals("We have sent a link to reset your password to ann@mail.example", ShadowToast.getTextOfLatestToast())
        // The success page's button shares its id with the send button and leads back to login.
        success.findViewById<View>(R.id.bt_send).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun supportEmailOpensMailChooser() {
        login().findViewById<View>(R.id.tvEmail).performClick()
        // The contact link opens a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        val mail = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "message/rfc822", "Contact Us"),
            listOf(mail.action, mail.type, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
        assertArrayEquals(arrayOf("support@music.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }
}
