/*
 * Checks notifications end to end: the list in the home tab, the push messaging service, and the
 * splash screen that opens a push's target. The list test seeds server.notify entries before
 * startMain(), opens the list from the home badge and follows rows into the home tab's back stack.
 * The push tests build the service without any activity, then hand a push to SplashActivity, which
 * starts MainActivity carrying it.
 */
package com.bratalia.music.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.AppTest
import com.bratalia.music.R
import com.bratalia.music.firebase.MyFirebaseMessagingService
import com.bratalia.music.firebase.PushNotificationDO
import com.bratalia.music.home.home
import com.bratalia.music.home.homeFragment
import com.bratalia.music.home.post
import com.bratalia.music.home.row
import com.bratalia.music.home.startMain
import com.bratalia.music.ui.activity.SplashActivity
import com.bratalia.music.ui.activity.main.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationsTest : AppTest() {
    @Test
    fun listMarksReadAndRowsOpenTheirTargets() {
        val me = loggedIn()
        val bob = server.addUser("bob", "bob@mail.example", "Secret12", "Bob Ray", "artist")
        val song = post(me, "Song 1")
        server.notify(me.id!!, bob.id!!, "follow", bob.id!!)
        server.notify(me.id!!, bob.id!!, "ratePost", song.id)
        val main = startMain()
        main.homeFragment().requireView().findViewById<View>(R.id.badge_notifications).performClick()
        // A lambda rather than a value, because after Back the notifications fragment's view is
        // created anew and the old RecyclerView is no longer shown.
        val list = { main.supportFragmentManager.findFragmentById(R.id.homeTab)!!.childFragmentManager.primaryNavigationFragment
            ?.view?.findViewById<RecyclerView>(R.id.rv_messages) }
        waitUntil("rows") { list()?.row(1) != null }
        // Row 0 is the rating, notified after the follow, so the list shows the latest first.
        assertTrue(list()!!.row(0)!!.findViewById<TextView>(R.id.tv_name).text.contains("bob rated your performance"))
        // Showing the list is enough to mark every notification read on the server.
        assertTrue(server.state.notifications.all { it.read })
        list()!!.row(1)!!.performClick()
        waitUntil("profile") { main.home.currentDestination?.id == R.id.user_fragment }
        // A follow row opens the sender's profile with their id as "user"; a ratePost row opens
        // the post with its id as "id".
        assertEquals(bob.id, main.home.currentBackStackEntry!!.arguments!!.getString("user"))
        main.onBackPressed()
        waitUntil("rows again") { list()?.row(0) != null }
        list()!!.row(0)!!.performClick()
        waitUntil("post") { main.home.currentDestination?.id == R.id.video_fragment }
        assertEquals(song.id, main.home.currentBackStackEntry!!.arguments!!.getString("id"))
    }

    @Test
    fun eachPushBecomesANotificationOpeningSplashWithItsData() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        listOf("follow" to "u-1", "commentOnPost" to "77").forEach { (type, target) ->
            service.onMessageReceived(RemoteMessage.Builder("sender@fcm.example").setData(mapOf("type" to type,
                "senderUserId" to "u-1", "senderUserName" to "bob", "objectId" to target)).build())
            // single() still holds on the second round, so the second push's notification takes
            // the first one's place; the content intent's saved intent is what a tap would start.
            val intent = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
            assertEquals(SplashActivity::class.java.name, intent.component!!.className)
            val push = intent.getSerializableExtra("PushNotificationDO") as PushNotificationDO
            assertEquals(type to target, push.type to push.objectId)
        }
    }

    @Test
    fun splashWithAPushOpensItsTarget() {
        loggedIn()
        val bob = server.addUser("bob", "bob@mail.example", "Secret12", "Bob Ray", "artist")
        val push = PushNotificationDO(type = "Follow", senderUserId = bob.id, objectId = bob.id)
        launch<SplashActivity>(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("PushNotificationDO", push))
        // The splash only records its next activity, so MainActivity is launched here from that
        // intent, which still carries the push.
        val main = launch<MainActivity>(nextStarted())
        waitUntil("profile") { main.home.currentDestination?.id == R.id.user_fragment }
        assertEquals(bob.id, main.home.currentBackStackEntry!!.arguments!!.getString("user"))
    }
}
