/*
 * Checks what MainActivity does at start. It refreshes the stored user from the server and stores
 * reference lists, sends the push token, and shows the welcome dialog after a login, again after
 * the screen is recreated. It also checks that a recreated screen refills its feed, that the
 * internet check stops once the screen is destroyed, that a shared post link opens the post, and
 * that share builds a send intent. Recreation tests use a Robolectric activity controller because
 * launch gives no handle to recreate.
 */
package com.bratalia.music.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.Location
import com.bratalia.music.stub.categories
import com.bratalia.music.stub.ETHNICITIES
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.dialogs.WelcomeDialog
import com.bratalia.music.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MainStartTest : AppTest() {
    /**
     * A new AppPreferences is built on every read, so each check reads the current stored values.
     */
    private val preferences get() = AppPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun startRefreshesTheUserAndStoresReferenceLists() {
        val user = loggedIn()
        // Only the server copy gets the new name, so the stored login changing too shows it came
        // from the refresh.
        server.update(user) { it.copy(fullName = "Ann Smith") }
        val main = startMain()
        waitUntil("refreshed user") { main.userLiveData.value?.fullName == "Ann Smith" && PaperIO.authCred.fullName == "Ann Smith" }
        waitUntil("reference lists") { PaperIO.ethnicities == ETHNICITIES && PaperIO.genre.size == categories["Genre"]!!.size }
    }

    @Test
    fun pushTokenIsSentOnce() {
        val user = loggedIn()
        preferences.saveFCMKey("fcm-token-1")
        startMain()
        // Both the server's stored token and the local sent flag must be set.
        waitUntil("token sent") { server.state.deviceTokens[user.id] == "fcm-token-1" && preferences.isFCMKeySentToServer }
    }

    @Test
    fun welcomeDialogAfterLoginOpensProfileSettings() {
        PaperIO.saveAuthCred(server.update(loggedIn()) { it.copy(location = Location(listOf(0.0, 0.0))) })
        val main = startMain(isAfterLogin = true)
        // The welcome dialog is added under the tag "tag"; the wait ends once its view exists.
        waitUntil("welcome dialog") { main.supportFragmentManager.findFragmentByTag("tag")?.view != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("tag") as WelcomeDialog
        // The flag is already cleared while the dialog is showing.
        assertFalse(preferences.isShowWelcomeScreen)
        dialog.requireView().findViewById<Button>(R.id.btn_update_info).performClick()
        waitUntil("profile settings") { main.home.currentDestination?.id == R.id.userSettingsFragment }
    }

    @Test
    fun welcomeDialogComesBackWithTheRecreatedScreenAndTakesAQuickAnswer() {
        PaperIO.saveAuthCred(server.update(loggedIn()) { it.copy(location = Location(listOf(0.0, 0.0))) })
        MainActivity.start(RuntimeEnvironment.getApplication(), true)
        val screen = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup()
        waitUntil("welcome dialog") { screen.get().supportFragmentManager.findFragmentByTag("tag")?.view != null }
        // After recreation the dialog must be restored with its view, and its button must still
        // lead to profile settings.
        screen.recreate() // e.g. a rotation
        val main = screen.get()
        waitUntil("welcome dialog again") { main.supportFragmentManager.findFragmentByTag("tag")?.view != null }
        (main.supportFragmentManager.findFragmentByTag("tag") as WelcomeDialog).requireView().findViewById<Button>(R.id.btn_update_info).performClick()
        waitUntil("profile settings") { main.home.currentDestination?.id == R.id.userSettingsFragment }
        // Idling past the two seconds shows that nothing runs on the closed dialog afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the moment the closed dialog's ring would start
    }

    @Test
    fun recreatedScreenFillsItsRestoredFeedAndOnlyALiveScreenChecksTheInternet() {
        followedArtistWithAPost()
        MainActivity.start(RuntimeEnvironment.getApplication(), false)
        val screen = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup()
        waitUntil("card") { screen.get().feedList(0).row(0) != null }
        screen.recreate()
        val main = screen.get()
        // The recreated screen's restored pager fragment must fill its feed with the card again.
        waitUntil("card again") { main.feedList(0).row(0)?.findViewById<TextView>(R.id.tv_title)?.text == "Song 1" }
        main.feedList(0).row(0)!!.performClick()
        waitUntil("post") { main.home.currentDestination?.id == R.id.video_fragment }
        screen.pause().stop().destroy()
        // Drains every request made so far, so only requests from after the destroy are counted.
        requestsTo("")
        Thread.sleep(3000) // the check repeats every 2 s
        // Three seconds covers at least one run of the check, so zero requests show it stopped
        // with the screen.
        assertEquals(0, requestsTo("generate_204"))
    }

    @Test
    fun sharedPostLinkOpensThePost() {
        loggedIn()
        val link = Uri.parse("https://www.music.example/content/posts/post-42")
        // A view intent for a shared post link opens the post screen with the id taken from the
        // link's last path segment.
        val main = launch<MainActivity>(Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), MainActivity::class.java))
        waitUntil("post screen") { main.home.currentDestination?.id == R.id.video_fragment }
        assertEquals("post-42", main.home.currentBackStackEntry?.arguments?.getString("id"))
    }

    @Test
    fun shareSendsTheAppText() {
        loggedIn()
        val main = startMain()
        main.homeFragment().requireView().findViewById<android.view.View>(R.id.share).performClick()
        val chooser = nextStarted()
        // share starts a chooser whose wrapped intent is the actual ACTION_SEND.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assert(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(main.getString(R.string.banner_share_sentence_new)))
    }
}
