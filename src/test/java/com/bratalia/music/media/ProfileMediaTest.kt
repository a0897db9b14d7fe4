/*
 * Exercises the profile tab's pager pages (videos at 0, albums at 1, photos at 2) against the stub
 * server, seeding server.state before any screen is launched. page() launches MainActivity,
 * selects the profile tab and waits for the pager, and every later lookup goes through current(),
 * the fragment shown in that tab's navigation host. Loading is asynchronous, so each step waits on
 * a visible result; click() also idles the main looper so dialogs exist before dialog() reads
 * them. Some tests swap the mock server's dispatcher for one that holds answers on a latch,
 * controlling when responses land relative to user actions.
 */
package com.bratalia.music.media

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratalia.music.AppTest
import com.bratalia.music.R
import com.bratalia.music.model.User
import com.bratalia.music.stub.Album
import com.bratalia.music.stub.Comment
import com.bratalia.music.stub.Rating
import com.bratalia.music.ui.activity.fullPhotoActivity.FullPhotoActivity
import com.bratalia.music.stub.Picture
import com.bratalia.music.stub.Post
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.fragment.album_details.AlbumDetailsFragment
import com.bratalia.music.ui.fragment.profile.albums.AlbumsFragment
import com.bratalia.music.ui.fragment.profile.perfomance.PerfFragment
import com.bratalia.music.ui.fragment.profile.photos.PhotosFragment
import com.bratalia.music.ui.fragment.user.UserFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** A profile's videos, albums and photos (J30-J34), from the bottom navigation's profile tab. */
class ProfileMediaTest : AppTest() {
    /**
     * Set by page(), so tab(), openAlbum(), current() and the photo helpers need page() to have
     * run earlier in the same test.
     */
    lateinit var main: MainActivity

    /** An album of [me] with [count] pictures. */
    fun album(me: User, name: String, count: Int) = Album("a-$name", me.id!!, name, server.state.now()).also { a ->
        server.state.albums += a
        // Picture ids count from p0 on every call, so album(me, "Tour", 2) adds p0 and p1 under
        // a-Tour, and a second album with pictures in the same test would reuse those ids.
        repeat(count) { server.state.pictures += Picture("p$it", me.id!!, a.id, "http://pics/$it.jpg", server.state.now()) }
    }

    /**
     * Returns whatever destination is on top in the profile tab, the own profile, album details or
     * another user's profile, and throws while nothing is primary yet.
     */
    fun current(): Fragment = (main.supportFragmentManager.findFragmentById(R.id.userTab) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    /** Page [tab] of type [T] of the own profile, or of [user]'s profile opened from it as a followed user's is. */
    inline fun <reified T : Fragment> page(tab: Int, user: String? = null): View {
        // Starts a new MainActivity on every call, so it runs once per test; tab() changes pages
        // on the profile already shown.
        main = launch(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_user
        waitUntil("the own profile") { main.findViewById<ViewPager>(R.id.vp_frag)?.adapter != null }
        // Pushes a second profile destination whose "user" argument holds the given id.
        user?.let { current().findNavController().navigate(R.id.action_user_to_user_fragment, bundleOf("user" to it)) }
        // Also waits on the argument, because right after navigate() current() can still be the
        // own profile, whose "user" is null and whose pager is already set.
        waitUntil("the profile's tabs") { current().arguments?.getString("user") == user && current().view?.findViewById<ViewPager>(R.id.vp_frag)?.adapter != null }
        current().requireView().findViewById<ViewPager>(R.id.vp_frag).currentItem = tab
        var page: View? = null
        // The assignment inside the condition keeps the view for the return; lastOrNull takes the
        // most recently added T in case more than one is held.
        waitUntil("page $tab") { page = current().childFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.view; page != null }
        return page!!
    }

    fun item(list: RecyclerView, position: Int): View {
        // A holder exists only after the adapter has data and the list has laid that row out, so
        // it is polled rather than read once.
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * All three pages use this counter id, so the same helper reads "2 Videos", "1 Collections" or
     * "2 Photos".
     */
    fun count(page: View) = page.findViewById<TextView>(R.id.tv_albums_count).text.toString()

    /**
     * Assumes exactly one album was seeded: it waits for "1 Collections" and opens row 0.
     */
    fun openAlbum(): View {
        val page = page<AlbumsFragment>(1)
        waitUntil("the albums") { count(page) == "1 Collections" }
        item(page.findViewById(R.id.rv_albums), 0).performClick()
        waitUntil("the album's details") { current() is AlbumDetailsFragment }
        return current().requireView()
    }

    fun click(button: View) {
        button.performClick()
        // Idling runs the work the click posted, such as showing an alert dialog, so the next
        // lookup sees its result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Robolectric records the last AlertDialog shown, so after a click() this is the dialog that
     * click opened.
     */
    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun videosTabListsTheArtistsVideosAndOpensOne() {
        val me = loggedIn(userType = "artist")
        listOf("First", "Second").forEach {
            server.state.posts += Post(it, me.id!!, it, null, "http://x/$it.mp4", createdOn = server.state.now())
        }
        val page = page<PerfFragment>(0)
        val list = page.findViewById<RecyclerView>(R.id.rv_albums)
        waitUntil("two videos") { list.adapter?.itemCount == 2 }
        assertEquals("2 Videos", count(page))
        item(list, 0).performClick()
        waitUntil("the performance") { current().findNavController().currentDestination?.id == R.id.video_fragment }
        // The performance travels as a JSON string under "perf" and its title is pulled out by
        // regex; row 0 is "Second", the post added last.
        assertEquals("Second", current().findNavController().currentBackStackEntry!!.arguments!!.getString("perf")!!.let { Regex("\"title\":\"(\\w+)\"").find(it)!!.groupValues[1] })
    }

    @Test
    fun albumsTabListsCollectionsAndOpensOne() {
        album(loggedIn(userType = "artist"), "Tour", 2)
        val details = openAlbum()
        assertEquals("Tour", details.findViewById<TextView>(R.id.tv_user_type).text.toString())
    }

    @Test
    fun emptyAlbumClosesBackToTheAlbumsTab() {
        album(loggedIn(userType = "artist"), "Empty", 0)
        val page = page<AlbumsFragment>(1)
        waitUntil("the albums") { count(page) == "1 Collections" }
        val user = current().findNavController()
        item(page.findViewById(R.id.rv_albums), 0).performClick()
        // Opening an album with no pictures ends back on the profile in the same tab, with the
        // pager still on the albums page.
        waitUntil("the album closed") { user.currentDestination?.id == R.id.navigation_user && current() is UserFragment }
        assertEquals(R.id.navigation_user, main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        assertEquals(1, current().requireView().findViewById<ViewPager>(R.id.vp_frag).currentItem)
    }

    @Test
    fun backWhileTheAlbumLoadsLeavesIt() {
        album(loggedIn(userType = "artist"), "Tour", 2)
        val page = page<AlbumsFragment>(1)
        waitUntil("the albums") { count(page) == "1 Collections" }
        val held = CountDownLatch(1) // the server answers only once Back is pressed
        // Every request, not only the album's, is held until the latch is released or ten seconds
        // pass.
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = server.dispatch(request).also { held.await(10, TimeUnit.SECONDS) }
        }
        // click() idles the looper, so the album's request is already out and held when Back is
        // pressed.
        click(item(page.findViewById(R.id.rv_albums), 0))
        main.onBackPressed()
        held.countDown()
        Thread.sleep(300) // the photos arrive before the album's view is gone
        waitUntil("the profile") { current() is UserFragment }
    }

    @Test
    fun albumDetailsShowItsPhotosAndOpenOne() {
        album(loggedIn(userType = "artist"), "Tour", 2)
        val details = openAlbum()
        val photos = details.findViewById<RecyclerView>(R.id.rv_photos)
        waitUntil("two photos") { photos.adapter?.itemCount == 2 }
        // Only the end of the status line is checked, so whatever comes before the photo count may
        // vary.
        assert(details.findViewById<TextView>(R.id.tv_status).text.endsWith(" \u2022 2 Photos"))
        item(photos, 0).performClick()
        // The row starts an activity carrying the picture id under "photo"; of two pictures, row 0
        // is p1, the last one added.
        assertEquals("p1", nextStarted().getStringExtra("photo"))
    }

    @Test
    fun ownerRenamesThenDeletesAnAlbum() {
        val album = album(loggedIn(userType = "artist"), "Tour", 1)
        val details = openAlbum()
        click(details.findViewById(R.id.ivHelp))
        // The menu's first dialog leads through its positive button to a second dialog holding the
        // name input.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        val input = dialog().findViewById<EditText>(R.id.input)
        input.setText("Tour!")
        // "Tour!" keeps the positive button disabled, while "Summer Tour" enables it.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        input.setText("Summer Tour")
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the new name") { details.findViewById<TextView>(R.id.tv_user_type).text == "Summer Tour" }
        // The seeded object itself shows the new name, as the stub server changes the instance it
        // holds.
        assertEquals("Summer Tour", album.name)
        click(details.findViewById(R.id.ivHelp))
        // On the second visit the negative button leads to a confirmation whose positive button
        // deletes the album.
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE))
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the album gone") { server.state.albums.isEmpty() && current() !is AlbumDetailsFragment }
    }

    @Test
    fun photosTabListsPicturesAndReloadsWhenAPhotoReturnsOk() {
        album(loggedIn(userType = "artist"), "Tour", 3)
        val page = page<PhotosFragment>(2)
        val list = page.findViewById<RecyclerView>(R.id.rv_albums)
        waitUntil("three photos") { list.adapter?.itemCount == 3 }
        item(list, 0).performClick()
        // This page starts the photo for a result, so the request is read from the activity's
        // shadow rather than nextStarted().
        val started = shadowOf(main).nextStartedActivityForResult
        // Of three pictures, row 0 is p2, the last one added.
        assertEquals("p2", started.intent.getStringExtra("photo"))
        server.state.pictures.removeIf { it.id == "p2" }
        // RESULT_OK makes the page reload, and with p2 already gone from the server the reload
        // shows 2 rows and "2 Photos".
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitUntil("the list reloaded") { list.adapter?.itemCount == 2 && count(page) == "2 Photos" }
    }

    fun openPhoto(user: String? = null): FullPhotoActivity {
        val page = page<PhotosFragment>(2, user)
        item(page.findViewById(R.id.rv_albums), 0).performClick()
        // Robolectric only records started activities, so the photo screen is created here from
        // the recorded intent.
        val photo = launch<FullPhotoActivity>(shadowOf(main).nextStartedActivityForResult.intent)
        // photo is set once the picture's details have loaded, so its views are read only after
        // that.
        waitUntil("the photo") { photo.photo != null }
        return photo
    }

    @Test
    fun photoShowsItsDateLikesAndComments() {
        // the stub's first time stamp is 2026-01-01T00:00 UTC: in winter, UTC-1 there (summer time unused)
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Atlantic/Azores"))
        try {
            album(loggedIn(userType = "artist"), "Tour", 1)
            val fan = server.addUser("bob", "bob@mail.example", "Secret12", "Bob Fan")
            server.state.ratings += Rating("p0", fan.id!!, 1, true)
            server.state.comments += Comment("c1", "p0", fan.id!!, "Nice", true, server.state.now())
            val photo = openPhoto()
            assertEquals("Liked by 1", photo.findViewById<TextView>(R.id.tv_likes).text.toString())
            assertEquals("1 Comments", photo.findViewById<TextView>(R.id.tv_comment_count).text.toString())
            assertEquals("31 Dec 2025", photo.findViewById<TextView>(R.id.tv_date).text.toString())
            assertEquals(1, photo.findViewById<RecyclerView>(R.id.rv_comments).adapter!!.itemCount)
        } finally {
            // The default zone is global to the JVM, so it is put back in finally even when an
            // assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun fanLikesThenUnlikesAPhoto() {
        val artist = server.addUser("cat", "cat@mail.example", "Secret12", "Cat Artist", "artist")
        album(artist, "Tour", 1)
        loggedIn()
        // The fan reaches the artist's photos through the artist's profile, so the like lands on
        // someone else's picture.
        val photo = openPhoto(artist.id)
        val likes = photo.findViewById<TextView>(R.id.tv_likes)
        click(photo.findViewById(R.id.iv_like_n))
        waitUntil("the like") { likes.text == "Liked by 1" && server.state.ratings.single().isPicture }
        // Tapping the likes count undoes the like and leaves no rating on the server.
        click(likes)
        waitUntil("the unlike") { likes.text == "Liked by 0" && server.state.ratings.isEmpty() }
    }

    @Test
    fun ownerDeletesAPhoto() {
        album(loggedIn(userType = "artist"), "Tour", 1)
        val photo = openPhoto()
        click(photo.findViewById(R.id.dots))
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the photo deleted") { photo.isFinishing }
        // RESULT_OK is what the photos page reloads on, as the photos tab test shows.
        assertEquals(Activity.RESULT_OK, shadowOf(photo).resultCode)
        assertEquals(0, server.state.pictures.size)
    }

    /** Page [tab] of type [T] of the profile that is shown. */
    inline fun <reified T : Fragment> tab(tab: Int): View {
        // Unlike page(), this keeps the activity and profile already shown and only moves the
        // pager.
        current().requireView().findViewById<ViewPager>(R.id.vp_frag).currentItem = tab
        var page: View? = null
        waitUntil("page $tab") { page = current().childFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.view; page != null }
        return page!!
    }

    @Test
    fun theNextPageIsAddedOnceHoweverOftenTheEndIsReachedWhileItLoads() {
        val me = loggedIn(userType = "artist")
        // Eleven items are one more than a first page of ten, so the next page adds exactly one
        // row.
        repeat(11) { server.state.posts += Post("v$it", me.id!!, "V$it", null, "http://x/$it.mp4", createdOn = server.state.now()) }
        album(me, "Tour", 11)
        // With Tour these make 11 albums, and Tour's 11 pictures fill the photos page the same
        // way.
        repeat(10) { album(me, "More$it", 0) }
        // Starts at zero, so nothing is held until nextPageOnce puts in a latch of one.
        val held = AtomicReference(CountDownLatch(0)) // a next page is answered only once the scrolling is done
        server.server.dispatcher = object : Dispatcher() {
            // Only requests carrying a continuation token, the next-page calls, wait on the
            // current latch; first pages are answered at once.
            override fun dispatch(request: RecordedRequest) = server.dispatch(request)
                .also { if (server.Call(request)["continuationToken"] != null) held.get().await(10, TimeUnit.SECONDS) }
        }
        fun nextPageOnce(open: () -> View) {
            // A fresh latch per page, so each page's next-page answer is held while the end is
            // reached again.
            held.set(CountDownLatch(1))
            val page = open()
            val list = page.findViewById<RecyclerView>(R.id.rv_albums)
            waitUntil("the first page") { list.adapter?.itemCount == 10 }
            val nested = page.findViewById<NestedScrollView>(R.id.nested)
            // Scrolling to the child's full height reaches the end, which asks for the next page.
            nested.scrollTo(0, nested.getChildAt(0).height)
            repeat(3) { nested.scrollBy(0, -1); nested.scrollBy(0, 1) } // and on at the end
            held.get().countDown()
            // Any change from 10 means the held page landed; the exact count is checked only after
            // a second answer had time to arrive.
            waitUntil("the next page") { list.adapter!!.itemCount != 10 }
            Thread.sleep(300) // any second answer arrives (and, as a page after the last, replaces the list)
            shadowOf(Looper.getMainLooper()).idle()
            // 11 rows show that reaching the end four times while the page loaded added it once.
            assertEquals(11, list.adapter!!.itemCount)
        }
        nextPageOnce { page<PerfFragment>(0) }
        // The later pages go through tab(), reusing the activity page() started for the videos.
        nextPageOnce { tab<AlbumsFragment>(1) }
        nextPageOnce { tab<PhotosFragment>(2) }
    }
}
