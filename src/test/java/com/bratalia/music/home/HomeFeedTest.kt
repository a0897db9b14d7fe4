/*
 * Checks the home screen against the test server. My Feed, pager page 0, shows posts only from
 * followed users in pages of 10, while Latest, page 1, shows every post. It also checks that cards
 * open a post or its author, that the badges count unread items and open their screens, and that
 * reselecting the home tab asks for the unread count only once. Request counts come from
 * requestsTo, which drains the server's recorded requests, so settle and each count see only
 * requests made since the previous drain.
 */
package com.bratalia.music.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bratalia.music.AppTest
import com.bratalia.music.R
import com.bratalia.music.stub.ChatMessage
import com.bratalia.music.ui.fragment.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.nikartm.support.ImageBadgeView

class HomeFeedTest : AppTest() {
    private fun title(row: View?) = row?.findViewById<TextView>(R.id.tv_title)?.text?.toString()

    @Test
    fun myFeedShowsFollowedUsersPostsByPagesAndLatestShowsAll() {
        val me = loggedIn()
        val bob = server.addUser("bob", "bob@mail.example", "Secret12", "Bob Ray", "artist")
        (1..11).forEach { post(bob, "Song $it") }
        post(server.addUser("cy", "cy@mail.example", "Secret12", "Cy Fox", "artist"), "Other song")
        val main = startMain()
        // Before any follow, My Feed shows its empty message while Latest already lists other
        // users' posts.
        waitUntil("please follow") { main.feedList(0).rootView.findViewById<TextView>(R.id.no_result)?.isShown == true }
        waitUntil("latest") { title(main.feedList(1).row(0)) == "Other song" }
        // The follow is written only to server state, so the app sees it only when the feed
        // refreshes.
        server.state.follows += me.id!! to bob.id!!
        // The refresh listener is private, so it is read by reflection and called as a
        // pull-to-refresh gesture would call it.
        val swipe = main.homeFragment().requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val feed = main.feedList(0)
        waitUntil("my feed") { title(feed.row(0)) == "Song 11" && feed.adapter!!.itemCount == 10 }
        // Scrolling to the tenth card, index 9, loads the next page and adds the eleventh post.
        feed.scrollToPosition(9)
        waitUntil("next page") { feed.adapter!!.itemCount == 11 }
    }

    @Test
    fun cardOpensThePostAndItsAuthor() {
        val bob = followedArtistWithAPost()
        val main = startMain()
        waitUntil("card") { main.feedList(0).row(0) != null }
        main.feedList(0).row(0)!!.performClick()
        waitUntil("post") { main.home.currentDestination?.id == R.id.video_fragment }
        // The post screen receives the post as a serialized "perf" argument that holds its title.
        assertTrue(main.home.currentBackStackEntry!!.arguments!!.getString("perf")!!.contains("Song 1"))
        main.onBackPressed()
        main.feedList(0).row(0)!!.findViewById<View>(R.id.ll_user).performClick()
        waitUntil("author") { main.home.currentDestination?.id == R.id.user_fragment }
        // The author link on the card opens bob's profile with his id as the "user" argument.
        assertEquals(bob.id, main.home.currentBackStackEntry!!.arguments!!.getString("user"))
    }

    /** Waits until the app has asked for nothing more for a while, and its answers are shown. */
    private fun settle() = waitUntil("settled") { Thread.sleep(300); requestsTo("") == 0 }

    @Test
    fun choosingTheHomeTabAsksForTheBadgesOnceAfterComingBackToHome() {
        loggedIn()
        val main = startMain()
        // The home tab's only child fragment, counted only while its view exists, so a fragment
        // being torn down is ignored.
        val shown = { main.supportFragmentManager.findFragmentById(R.id.homeTab)!!.childFragmentManager.fragments.singleOrNull()?.takeIf { it.view != null } }
        // Each trip to notifications and back destroys home's view and creates it again, twice in
        // all.
        repeat(2) { // home's view goes with the notifications screen and comes back
            main.homeFragment().requireView().findViewById<View>(R.id.badge_notifications).performClick()
            waitUntil("notifications") { shown() != null && shown() !is HomeFragment }
            settle()
            main.onBackPressed()
            waitUntil("home") { shown() is HomeFragment }
        }
        main.findViewById<View>(R.id.navigation_favorite).performClick()
        // Draining here clears every request made so far, so the count below covers only what
        // reselecting home sends.
        settle()
        main.findViewById<View>(R.id.navigation_home).performClick()
        var asked = 0
        // Every call drains what it counts, so the sum over the wait plus the last call covers
        // every request exactly once.
        waitUntil("unread count asked") { asked += requestsTo("unread_messages"); asked > 0 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one unread count request is expected, even though home's view was rebuilt twice.
        assertEquals(1, asked + requestsTo("unread_messages"))
    }

    @Test
    fun badgesCountUnreadAndOpenNotificationsAndMessages() {
        val me = loggedIn()
        val bob = server.addUser("bob", "bob@mail.example", "Secret12", "Bob Ray", "artist")
        // One follow notification and one message to me are seeded, so each badge should read 1.
        server.notify(me.id!!, bob.id!!, "follow", bob.id!!)
        server.state.messages += ChatMessage("m1", bob.id!!, me.id!!, "Hi", server.state.now())
        val main = startMain()
        val view = main.homeFragment().requireView()
        val notifications = view.findViewById<ImageBadgeView>(R.id.badge_notifications)
        val messages = view.findViewById<ImageBadgeView>(R.id.iv_messages)
        waitUntil("badges") { notifications.badgeValue == 1 && messages.badgeValue == 1 }
        notifications.performClick()
        waitUntil("notifications") { main.home.currentDestination?.id == R.id.notifications_fragment }
        main.onBackPressed()
        messages.performClick()
        waitUntil("messages") { main.home.currentDestination?.id == R.id.message_list_fragment }
    }
}
