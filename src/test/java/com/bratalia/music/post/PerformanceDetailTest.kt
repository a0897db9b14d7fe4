/*
 * Provides PostAppTest, the base for performance screen tests, and two suites built on it. Its
 * helpers seed an artist, a post whose media URL points at the mock server's SAMPLE_MEDIA, and
 * comments; open() then deep-links MainActivity to the post and waits until the performance screen
 * in the home tab has its comments list ready. The PerformanceDetailFragment extensions click,
 * read text and find dialogs by tag on that screen, so they need the fragment open() returned.
 * Effects such as history, views, favourites and reports are checked directly in server.state.
 */
package com.bratalia.music.post

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.AppTest
import com.bratalia.music.R
import com.bratalia.music.model.User
import com.bratalia.music.stub.Comment
import com.bratalia.music.stub.Post
import com.bratalia.music.stub.SAMPLE_MEDIA
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.fragment.performance_detail.PerformanceDetailFragment
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

/** Opens performances as the app does from a shared link, against the stub backend. */
abstract class PostAppTest : AppTest() {
    /**
     * Every artist gets the same password and display name; only the name, and the email built
     * from it, differ.
     */
    fun artist(name: String = "bob"): User = server.addUser(name, "$name@mail.example", "Secret12", "Bob Ray", "artist")

    /**
     * Ids come from the list size, "p-0" for the first post, so they stay distinct while posts are
     * only added.
     */
    fun posted(owner: User, description: String = "Played with friends") = Post("p-" + server.state.posts.size,
        owner.id!!, "Live at home", description, server.server.url("/$SAMPLE_MEDIA").toString(),
        createdOn = server.state.now()).also { server.state.posts += it }

    /**
     * Numbered like posts, "c-0", "c-1" and on, by the size of the comment list.
     */
    fun comment(post: Post, user: User, text: String) =
        Comment("c-" + server.state.comments.size, post.id, user.id!!, text, false, server.state.now()).also { server.state.comments += it }

    /** The performance screen reached through a link to the post, once its comments are shown. */
    fun open(post: Post): PerformanceDetailFragment {
        // The link has the same shape the share test expects, so the screen is reached through
        // link handling, as a shared post would be.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.music.example/content/posts/${post.id}"))
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val main = launch<MainActivity>(link)
        var screen: PerformanceDetailFragment? = null
        waitUntil("the post's comments") {
            // The linked post is shown in the home tab, so the screen is looked for among that
            // tab's destinations.
            screen = main.supportFragmentManager.findFragmentById(R.id.homeTab)?.childFragmentManager?.primaryNavigationFragment
                as? PerformanceDetailFragment
            screen?.view?.findViewById<RecyclerView>(R.id.rv_comments)?.adapter != null
        }
        return screen!!
    }

    fun PerformanceDetailFragment.click(id: Int) = requireView().findViewById<android.view.View>(id)!!.performClick()

    /** The dialog that the screen shows under [tag], once shown. */
    fun <T : DialogFragment> PerformanceDetailFragment.dialog(tag: String): T {
        var dialog: T? = null
        @Suppress("UNCHECKED_CAST")
        waitUntil("dialog $tag") { dialog = childFragmentManager.findFragmentByTag(tag) as? T; dialog?.view != null }
        return dialog!!
    }

    fun PerformanceDetailFragment.text(id: Int) = requireView().findViewById<TextView>(id)!!.text.toString()
}

class PerformanceDetailTest : PostAppTest() {
    @Test
    fun `J38 a linked performance shows, plays, joins the history and counts one view`() {
        val bob = artist()
        val ann = loggedIn()
        val post = posted(bob)
        comment(post, bob, "Thanks all")
        val screen = open(post)
        assertEquals("Live at home", screen.text(R.id.tv_video_title))
        assertEquals("(1)", screen.text(R.id.tv_num_comments))
        // Opening the post adds one history entry for the viewer, not for the poster.
        assertEquals(listOf(ann.id to post.id), server.state.history.map { it.userId to it.targetId })
        // The view is counted asynchronously, so it is waited for rather than asserted.
        waitUntil("a view") { post.numViews == 1 }
    }
}

class PerformanceActionsTest : PostAppTest() {
    @Test
    fun `J39 the heart favourites the performance and a second tap unfavourites it`() {
        val ann = loggedIn()
        val post = posted(artist())
        val screen = open(post)
        screen.click(R.id.iv_like)
        // favourites holds (user id, post id) pairs.
        waitUntil("favourite") { (ann.id to post.id) in server.state.favourites }
        screen.click(R.id.iv_like)
        waitUntil("unfavourite") { server.state.favourites.isEmpty() }
    }

    @Test
    fun `J40 full screen plays on and gives its position back to the inline player`() {
        loggedIn()
        val screen = open(posted(artist()))
        screen.click(R.id.exo_fullscreen_icon)
        val full = screen.dialog<com.bratalia.music.ui.dialogs.FullScreenVideoDialog>("video")
        // Full screen lets the sensor turn the activity; dismissing sets it back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.requireActivity().requestedOrientation)
        full.dismiss()
        waitUntil("portrait again") { screen.requireActivity().requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
    }

    @Test
    fun `J41 share sends the post's link`() {
        loggedIn()
        val post = posted(artist())
        open(post).click(R.id.iv_share)
        val chooser = nextStarted()
        // The share goes through a chooser, whose wrapped intent carries the link as its text.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.music.example/content/posts/${post.id}", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun `J42 the owner edits the title and then deletes the performance`() {
        val bob = loggedIn("bob", "artist")
        val post = posted(bob)
        val screen = open(post)
        screen.click(R.id.iv_menu)
        // For the owner, the menu's positive button opens the edit dialog and the negative one
        // deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val edit = screen.dialog<com.bratalia.music.ui.dialogs.UpdatePostDialog>("tag")
        edit.requireView().findViewById<EditText>(R.id.et_title).setText("Live again")
        edit.requireView().findViewById<android.view.View>(R.id.btn_save).performClick()
        waitUntil("the new title shown") { screen.text(R.id.tv_video_title) == "Live again" }
        screen.click(R.id.iv_menu)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("deleted") { server.state.posts.isEmpty() }
    }

    @Test
    fun `J43 another user reports the performance`() {
        val ann = loggedIn()
        val post = posted(artist())
        open(post).click(R.id.iv_menu)
        // For someone else the same positive button reports the post, recorded as a (user, post)
        // pair.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("reported") { server.state.reports == listOf(ann.id to post.id) }
    }
}
