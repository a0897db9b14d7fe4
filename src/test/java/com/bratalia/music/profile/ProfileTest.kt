/*
 * Drives MainActivity's profile, followers, history, favourites and biography screens under
 * Robolectric. Each test seeds users, follows, posts and history into `server.state` before
 * launch, then checks both the views and the server's state after taps. openTab launches the
 * activity and selects a bottom tab. shown returns the current destination of that tab's
 * NavHostFragment once it has a view. navigate and next wait for a different screen to take its
 * place. Every lookup reads `main`, so openTab, directly or through visit, must run before shown,
 * navigate or next.
 */
package com.bratalia.music.profile

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.model.User
import com.bratalia.music.stub.HistoryItem
import com.bratalia.music.stub.Post
import com.bratalia.music.stub.categories
import com.bratalia.music.ui.fragment.followers.FollowersFragment
import com.bratalia.music.ui.fragment.profile.bio.BioFragment
import com.bratalia.music.ui.fragment.updateBio.UpdateBioFragment
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowAlertDialog
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.AppTest
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.ArtistInfo
import com.bratalia.music.enums.BioType
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.fragment.user.UserFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ProfileTest : AppTest() {
    /**
     * Set by openTab. shown and the tests read it, so it is uninitialised until a tab has been
     * opened.
     */
    private lateinit var main: MainActivity

    /** Starts MainActivity as after a login and selects a bottom navigation tab. */
    private fun openTab(tab: Int): Fragment {
        main = launch(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // Setting selectedItemId runs the same selection as a tap, which makes that tab's nav host
        // the visible one.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = tab
        return shown()
    }

    private fun shown(): Fragment {
        // Maps the selected bottom item to its nav host container. Any tab not in this map, such
        // as the dashboard, makes the !! throw.
        val container = mapOf(R.id.navigation_home to R.id.homeTab, R.id.navigation_favorite to R.id.favoriteTab,
            R.id.navigation_user to R.id.userTab)[main.currentTabId]!!
        var fragment: Fragment? = null
        waitUntil("a fragment") {
            // A nav host's primary navigation fragment is the destination on top of its stack. It
            // is looked up again on each check because navigation replaces it.
            fragment = (main.supportFragmentManager.findFragmentById(container) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment
            // A fragment without a view is still being created or has been torn down, so only one
            // with a view counts as shown.
            fragment?.view != null
        }
        return fragment!!
    }

    /**
     * requireView throws once the fragment's view is destroyed, so tests that may read a gone
     * screen check view first.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Navigates the shown tab the way the app's screens do, and returns the screen reached. */
    private fun navigate(action: Int, vararg args: Pair<String, Any?>): Fragment {
        // Kept so the wait below can tell by identity that the destination was replaced. Comparing
        // by type would miss a move to another screen of the same class.
        val before = shown()
        // bundleOf turns the pairs into arguments, for example "user" to an id becomes a string
        // argument named user.
        before.findNavController().navigate(action, bundleOf(*args))
        waitUntil("the next screen") { shown() !== before }
        return shown()
    }

    private inline fun <reified T : Fragment> next(): T {
        // Waits by type rather than identity, for screens opened by a click instead of through
        // navigate. The class name only labels the wait.
        waitUntil("${T::class.simpleName}") { shown() is T }
        return shown() as T
    }

    /** Opens another user's profile from the (loaded, empty) favourites tab. */
    private fun visit(user: User): Fragment {
        val favourites = openTab(R.id.navigation_favorite)
        // The no-info view becomes visible once the favourites have loaded empty, so the tab has
        // finished loading before it is left.
        waitUntil("the favourites") { favourites.requireView().findViewById<View>(R.id.no_info).isShown }
        // The visited user's id goes under the argument name "user", which the user screen reads.
        return navigate(R.id.action_favorite_to_user, "user" to user.id)
    }

    private fun RecyclerView.row(position: Int): View {
        // A holder exists only after the row has been bound and laid out, so the row's view is
        // returned only once that has happened.
        waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Logs in as an artist, then gives that account artist info and a location on the server. The
     * updated user is saved as the stored login, so local and server copies agree when the app
     * starts.
     */
    private fun artist(name: String, info: ArtistInfo) = loggedIn(name, "artist").let { me ->
        server.update(me) { it.copy(artistInfo = info, locationName = "Lagos") }
            .also { PaperIO.saveAuthCred(it) }
    }

    /**
     * The email and full name are derived from name, with the full name being the name plus a
     * fixed surname, as row assertions expect. type defaults to artist.
     */
    private fun someone(name: String, type: String = "artist") = server.addUser(name, "$name@x.example", "Secret12", "$name Ray", type)

    /**
     * The post id is fixed, so each test adds at most one post. It goes straight into server
     * state, stamped with the server's clock.
     */
    private fun post(by: User) = Post("p1", by.id!!, "Night set", "", "http://127.0.0.1/v.mp4", createdOn = server.state.now())
        .also { server.state.posts += it }

    @Test
    fun ownArtistProfileShowsHeaderWhatsOnAndTabs() {
        val me = artist("ann", ArtistInfo(shortBio = "Live at the pier"))
        // follows holds (follower id, followed id) pairs. This single pair is why the follower
        // count must read 1.
        server.state.follows += someone("bob").id!! to me.id!!
        val profile = openTab(R.id.navigation_user)
        waitUntil("the profile") { profile.text(R.id.tv_name) == "Ann Lee" }
        assertEquals("1", profile.text(R.id.tv_followers))
        // The short-bio view holds a prefix, the bio and an Edit link as one text.
        assertEquals("What’s on: Live at the pier Edit", profile.text(R.id.tv_short_bio))
        // An artist's own profile has four tabs, and the biography is the fourth (index 3), as the
        // next tests select.
        assertEquals(4, profile.requireView().findViewById<TabLayout>(R.id.tabs).tabCount)
    }

    @Test
    fun biographyTabShowsLocationGenreAndBiography() {
        val me = artist("ann", ArtistInfo(biography = "Born to play"))
        server.update(me) { it.copy(categoryValues = CategoryValues(genre = listOf(6))) }
        // Genre names come from the locally stored category list, so saving it is what turns index
        // 6 into the genre name asserted below.
        PaperIO.save("Genre", ArrayList(categories["Genre"]!!)) // as the app stores the categories it fetches
        val profile = openTab(R.id.navigation_user)
        waitUntil("the profile") { profile.text(R.id.tv_name) == "Ann Lee" }
        profile.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        // The biography page is a child fragment of the profile hosting the tabs, found by its
        // type.
        val bio = profile.childFragmentManager.fragments.first { it is BioFragment }
        // The page's view may not exist right after selecting the tab, so view is checked before
        // its text is read.
        waitUntil("the biography") { bio.view != null && bio.text(R.id.tv_bio) == "Born to play" }
        assertEquals("Lagos", bio.text(R.id.tv_location))
        assertEquals("Jazz", bio.text(R.id.tv_genre))
    }

    @Test
    fun editingTheBiographySavesItOnTheServer() {
        val me = artist("ann", ArtistInfo(biography = "Born to play"))
        val profile = openTab(R.id.navigation_user)
        waitUntil("the profile") { profile.text(R.id.tv_name) == "Ann Lee" }
        profile.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        val bio = profile.childFragmentManager.fragments.first { it is BioFragment }
        waitUntil("the biography tab") { bio.view != null }
        bio.requireView().findViewById<View>(R.id.tvEditBio).performClick()
        val edit = next<UpdateBioFragment>()
        assertEquals("Born to play", edit.text(R.id.et_bio))
        edit.requireView().findViewById<EditText>(R.id.et_bio).setText("Raised on jazz")
        edit.requireView().findViewById<View>(R.id.bt_save).performClick()
        // The wait passes only once the server holds the new biography, i.e. the save request was
        // sent and applied.
        waitUntil("the saved biography") { server.user(me.id).artistInfo?.biography == "Raised on jazz" }
        // The location set by artist must be unchanged, so the save keeps the other profile
        // fields.
        assertEquals("Lagos", server.user(me.id).locationName)
    }

    @Test
    fun followingAnotherArtistTogglesTheButtonCountAndServer() {
        // A plain login, not an artist, so the profile shown is the visited user's, reached from
        // favourites.
        val me = loggedIn("ann")
        val bob = someone("bob")
        val profile = visit(bob)
        val follow = profile.requireView().findViewById<Button>(R.id.bt_follow)
        // Visible and labelled Follow means the visited profile has loaded and the current user
        // does not yet follow them.
        waitUntil("the profile") { follow.isShown && follow.text == "Follow" }
        follow.performClick()
        waitUntil("the follow") { follow.text == "Unfollow" }
        assertEquals("1", profile.text(R.id.tv_followers))
        // A follow stores the pair follower-first. It also records a follow notification for the
        // followed user and a history entry for the follower that points at them.
        assertTrue((me.id to bob.id) in server.state.follows)
        assertEquals("follow", server.state.notifications.single { it.userId == bob.id }.notificationType)
        assertEquals(bob.id, server.state.history.single { it.userId == me.id }.targetId)
    }

    @Test
    fun blockingAndUnblockingAUserFromTheOptionsDialog() {
        val me = loggedIn("ann")
        // A follower-type user's profile uses a different layout, whose name view is tv_name_f.
        val bob = someone("bob", "follower")
        val profile = visit(bob)
        waitUntil("the profile") { profile.text(R.id.tv_name_f) == "bob Ray" }
        profile.requireView().findViewById<View>(R.id.dots).performClick()
        // The dots open an alert dialog whose positive button blocks. Robolectric's shadow gives
        // access to the latest dialog shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Blocking updates the stored login as well as the server. The local copy is waited on,
        // then the server copy is asserted.
        waitUntil("the block") { PaperIO.authCred.blockedUserIds == listOf(bob.id) }
        assertEquals(listOf(bob.id), server.user(me.id).blockedUserIds)
        profile.requireView().findViewById<View>(R.id.dots).performClick()
        // Reopening after the block shows the positive button relabelled, so the dialog reflects
        // the current block state.
        val unblock = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Unblock", unblock.text)
        unblock.performClick()
        // Both lists must end empty. A null list fails the !! instead of passing.
        waitUntil("the unblock") { server.user(me.id).blockedUserIds!!.isEmpty() && PaperIO.authCred.blockedUserIds!!.isEmpty() }
    }

    @Test
    fun followersListFiltersByNameAndOpensAFanWithTheirFollowing() {
        val me = artist("ann", ArtistInfo())
        // Clearing the pictures checks that a follower row without an image still binds and is
        // clickable.
        val bob = server.update(someone("bob", "follower")) { it.copy(profileImages = listOf()) } // no picture yet
        val cat = someone("cat")
        // The visited follower follows both the current artist and cat, so that fan's following
        // list has two entries, with cat expected second.
        server.state.follows += listOf(bob.id!! to me.id!!, bob.id!! to cat.id!!)
        val profile = openTab(R.id.navigation_user)
        // Only one of the pairs above targets the current artist, so the count must be 1.
        waitUntil("the profile") { profile.text(R.id.tv_followers) == "1" }
        profile.requireView().findViewById<View>(R.id.llFollowers).performClick()
        val followers = next<FollowersFragment>()
        val list = followers.requireView().findViewById<RecyclerView>(R.id.rv_followers)
        assertEquals("bob", list.row(0).findViewById<TextView>(R.id.tv_name).text)
        // The count is asserted straight after setText, so filtering is expected to happen
        // synchronously on each text change. A query matching nobody leaves zero rows.
        followers.requireView().findViewById<EditText>(R.id.et_search).setText("zz")
        assertEquals(0, list.adapter!!.itemCount)
        // Upper-case BO must still match the lower-case name, so matching is case-insensitive.
        followers.requireView().findViewById<EditText>(R.id.et_search).setText("BO")
        list.row(0).performClick()
        val fan = next<UserFragment>()
        // userId is the id the user screen was opened for, taken from the tapped follower row.
        assertEquals(bob.id, fan.userId)
        assertEquals("cat", fan.requireView().findViewById<RecyclerView>(R.id.rv_followings).row(1).findViewById<TextView>(R.id.tv_name).text)
    }

    @Test
    fun historyListsViewedPostsAndUsersAndOpensThem() {
        val me = artist("ann", ArtistInfo())
        val bob = someone("bob")
        val post = post(bob)
        // Each history item holds the viewer id, a kind, the target id and a time. The kind
        // decides whether the row shows a post or a user.
        server.state.history += HistoryItem(me.id!!, "viewMediaPost", post.id, server.state.now())
        server.state.history += HistoryItem(me.id!!, "viewUser", bob.id!!, server.state.now())
        val profile = openTab(R.id.navigation_user)
        waitUntil("the profile") { profile.text(R.id.tv_name) == "Ann Lee" }
        // History is an action of the profile screen's graph; its name refers to settings.
        val history = navigate(R.id.action_settings_to_history_fragment)
        val list = history.requireView().findViewById<RecyclerView>(R.id.rv_messages)
        // The user view, added second, is expected in row 0 and the post view in row 1.
        assertEquals("bob Ray", list.row(0).findViewById<TextView>(R.id.tv_name).text)
        // The status line holds more than the post title, so only containment is checked.
        assertTrue(list.row(1).findViewById<TextView>(R.id.tv_status).text.contains("Night set"))
        list.row(0).performClick()
        assertEquals(bob.id, next<UserFragment>().userId)
    }

    @Test
    fun favouritesTabListsLikedPostsAndOpensTheirAuthor() {
        val me = loggedIn("ann")
        val bob = someone("bob")
        // favourites holds (user id, post id) pairs, here the current user liking the other user's
        // post.
        server.state.favourites += me.id!! to post(bob).id
        val favourites = openTab(R.id.navigation_favorite)
        val row = favourites.requireView().findViewById<RecyclerView>(R.id.rv_favorite).row(0)
        assertEquals("Night set", row.findViewById<TextView>(R.id.tv_title).text)
        // Tapping the author area, not the whole row, opens the author's profile.
        row.findViewById<View>(R.id.ll_user).performClick()
        assertEquals(bob.id, next<UserFragment>().userId)
    }

    @Test
    fun profileBioAndSettingsOpenForAUserWithoutProfileImages() {
        val me = artist("ann", ArtistInfo(biography = "Born to play"))
        // Pictures are cleared both on the server and in the stored login, so neither source has
        // any.
        PaperIO.saveAuthCred(server.update(me) { it.copy(profileImages = listOf()) })
        val profile = openTab(R.id.navigation_user)
        waitUntil("the profile") { profile.text(R.id.tv_name) == "Ann Lee" }
        // Passing BioType.FULL makes the edit screen load the full biography into its field.
        assertEquals("Born to play", navigate(R.id.action_navigation_user_to_updateBioFragment, "bio_type" to BioType.FULL).text(R.id.et_bio))
        main.onBackPressed()
        // Back from the edit screen must return to the profile, which next then waits for.
        next<UserFragment>()
        val settings = navigate(R.id.action_navigation_user_to_settingsFragment)
        waitUntil("the settings") { settings.text(R.id.tv_name) == "Ann Lee" }
    }

    @Test
    fun leavingTheProfileBeforeItLoadsThenComingBackShowsIt() {
        artist("ann", ArtistInfo())
        val held = CountDownLatch(1) // the profile is answered only once the settings are open
        // The dispatcher answers the profile request but holds it before returning for up to ten
        // seconds, until the latch is released. The response therefore reaches the app only after
        // the test has moved on to settings.
        server.server.dispatcher = object : Dispatcher() {
            // Every request is answered by the server's usual dispatch; only the profile request
            // is held afterwards.
            override fun dispatch(request: RecordedRequest) = server.dispatch(request)
                .also { if (server.Call(request).path == "api/app_token_profile_user") held.await(10, TimeUnit.SECONDS) }
        }
        val profile = openTab(R.id.navigation_user)
        // Leaves the profile while its request is still held, so its view is destroyed before the
        // data arrives.
        navigate(R.id.action_navigation_user_to_settingsFragment)
        held.countDown()
        Thread.sleep(300) // the profile arrives while its view is gone
        // Idling the main looper runs whatever the app posted when the late response came in,
        // while the profile has no view.
        shadowOf(Looper.getMainLooper()).idle()
        main.onBackPressed()
        // After back the profile's view is rebuilt, and it must show the name, so the late answer
        // neither crashed nor was lost.
        waitUntil("the profile") { profile.view != null && profile.text(R.id.tv_name) == "Ann Lee" }
    }

    @Test
    fun followersSearchCoversEveryLoadedPage() {
        val me = artist("ann", ArtistInfo())
        // Twenty-one followers, named fan1 to fan21, so the list needs more than one page.
        server.state.follows += (1..21).map { someone("fan$it", "follower").id!! to me.id!! }
        val profile = openTab(R.id.navigation_user)
        // The header count is asserted before the list opens, so all 21 follows are known to the
        // server.
        waitUntil("the profile") { profile.text(R.id.tv_followers) == "21" }
        profile.requireView().findViewById<View>(R.id.llFollowers).performClick()
        val followers = next<FollowersFragment>()
        val list = followers.requireView().findViewById<RecyclerView>(R.id.rv_followers)
        // Each check scrolls to the last loaded row, which asks for the next page. With 20 rows on
        // the first page, as the comment below states, the count reaches 21 only once the second
        // page has arrived.
        waitUntil("the second page") { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 21 }
        val search = followers.requireView().findViewById<EditText>(R.id.et_search)
        search.setText("fan2") // fan2 and fan20 on the first page, fan21 on the second
        // Three matches means the search covers rows from both loaded pages, not only the first.
        assertEquals(3, list.adapter!!.itemCount)
        search.setText("")
        // An empty query brings back every loaded row from both pages.
        assertEquals(21, list.adapter!!.itemCount)
    }
}
