/*
 * Covers comments and ratings on a performance screen opened through PostAppTest.open(), with
 * users and a post seeded on the stub server first. Dialogs are found by fragment tag on the
 * screen's child fragment manager ("Comment" for comments, "tag" for ratings), and results are
 * awaited on the screen's counters such as tv_num_comments and rating_sum. Where counting requests
 * matters, the dispatcher is wrapped so it still answers through server.dispatch but also records
 * what was asked.
 */
package com.bratalia.music.post

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.R
import com.bratalia.music.ui.dialogs.CommentDialog
import com.bratalia.music.ui.dialogs.RateDialog
import androidx.navigation.fragment.findNavController
import android.os.Looper
import com.bratalia.music.ui.activity.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.atomic.AtomicInteger
import com.bratalia.music.utils.makeTagsSpace
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CommentRatingTest : PostAppTest() {
    /**
     * Measures and lays the list out in a 1000 by 2000 box on every poll, so rows inside dialogs
     * get view holders even when nothing else lays the list out.
     */
    private fun RecyclerView.row(i: Int): View {
        waitUntil("row $i") { measure(0, 0); layout(0, 0, 1000, 2000); findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun `J44 an empty comment is refused and a written one is posted and listed`() {
        val ann = loggedIn()
        val post = posted(artist())
        val screen = open(post)
        screen.click(R.id.iv_messages_count)
        val dialog = screen.dialog<CommentDialog>("Comment")
        dialog.requireView().findViewById<Button>(R.id.btn_submit).performClick()
        // An empty comment stops at a toast and sends nothing; only the second submit reaches the
        // server.
        assertEquals("Comment is empty", ShadowToast.getTextOfLatestToast())
        dialog.requireView().findViewById<EditText>(R.id.et_comment).setText("Great show")
        dialog.requireView().findViewById<Button>(R.id.btn_submit).performClick()
        // The count reads "(1)" once the posted comment is listed.
        waitUntil("the comment listed") { screen.text(R.id.tv_num_comments) == "(1)" }
        assertEquals(listOf(ann.id to "Great show"), server.state.comments.map { it.userId to it.text })
    }

    @Test
    fun `J45 typing @name offers matching users and picking one tags them`() {
        loggedIn()
        val bob = artist()
        val screen = open(posted(bob))
        screen.click(R.id.tv_num_comments)
        val dialog = screen.dialog<CommentDialog>("Comment")
        val field = dialog.requireView().findViewById<EditText>(R.id.et_comment)
        field.text.append("Thanks @bo") // one edit, so one search: answers to "@" and "@b" could land after "@bo"'s
        val users = dialog.requireView().findViewById<RecyclerView>(R.id.rv_users)
        waitUntil("bob offered") { users.adapter?.itemCount == 1 }
        // Picking bob completes the typed "@bo" to the full tag.
        users.row(0).performClick()
        assertEquals("Thanks @bob", field.text.toString())
        dialog.requireView().findViewById<Button>(R.id.btn_submit).performClick()
        // Sending a tagged comment gives bob a userTaggedComment notification.
        waitUntil("bob told") { server.state.notifications.any { it.userId == bob.id && it.notificationType == "userTaggedComment" } }
    }

    @Test
    fun `tags are spaced off the words around them`() {
        // "@bob," becomes "@bob ," as a tag is spaced off the punctuation after it; the result's
        // last two characters are dropped before comparing.
        assertEquals("Hi @bob , @ann  ", makeTagsSpace("Hi @bob, @ann", arrayListOf("@bob", "@ann")).dropLast(2))
    }

    @Test
    fun `J46 long-pressing one's own comment deletes it`() {
        val ann = loggedIn()
        val post = posted(artist())
        comment(post, ann, "Oops")
        val screen = open(post)
        // A long press opens a popup window, found through the application's shadow, whose delete
        // item removes the comment.
        screen.requireView().findViewById<RecyclerView>(R.id.rv_comments).row(0).performLongClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.popup_delete).performClick()
        waitUntil("comment gone") { screen.text(R.id.tv_num_comments) == "(0)" }
        assertEquals(0, server.state.comments.size)
    }

    @Test
    fun `J47 a rating is sent doubled, then shown as one's own, and a rater opens their profile`() {
        val ann = loggedIn()
        val post = posted(artist())
        val screen = open(post)
        screen.click(R.id.ll_rate)
        var rate = screen.dialog<RateDialog>("tag")
        rate.requireView().findViewById<RatingBar>(R.id.rating).rating = 4f
        rate.requireView().findViewById<Button>(R.id.submit).performClick()
        waitUntil("rated") { screen.text(R.id.rating_sum) == "(1)" }
        // Four stars are stored as a score of 8, twice the bar's value.
        assertEquals(8, server.state.ratings.single { it.userId == ann.id }.score)
        screen.click(R.id.ll_rate)
        rate = screen.dialog("tag")
        // Reopening shows the thanks text and the earlier four stars instead of a fresh bar.
        assertEquals(rate.getString(R.string.thanks_rate), rate.requireView().findViewById<android.widget.TextView>(R.id.info).text)
        assertEquals(4f, rate.requireView().findViewById<RatingBar>(R.id.rating).rating)
        // rv_rating lists the raters; row 0, ann, opens her profile in the screen's navigation.
        rate.requireView().findViewById<RecyclerView>(R.id.rv_rating).row(0).performClick()
        waitUntil("ann's profile") { screen.findNavController().currentDestination?.id == R.id.user_fragment }
    }

    @Test
    fun `one's own performance can't be rated`() {
        val bob = loggedIn("bob", "artist")
        val screen = open(posted(bob))
        screen.click(R.id.ll_rate)
        val rate = screen.dialog<RateDialog>("tag")
        assertEquals(rate.getString(R.string.cant_rate), rate.requireView().findViewById<android.widget.TextView>(R.id.info).text)
        // The post's owner gets the cant_rate text and no submit button.
        assertEquals(View.GONE, rate.requireView().findViewById<Button>(R.id.submit).visibility)
    }

    @Test
    fun `back closes the rating dialog for good`() {
        loggedIn()
        val screen = open(posted(artist()))
        screen.click(R.id.ll_rate)
        // Back is pressed on the dialog itself, and the fragment must leave the manager so it
        // isn't shown again.
        screen.dialog<RateDialog>("tag").requireDialog().onBackPressed()
        waitUntil("the dialog removed") { screen.childFragmentManager.findFragmentByTag("tag") == null }
    }

    @Test
    fun `after a rating, coming back to the tab loads the comments once`() {
        loggedIn()
        val screen = open(posted(artist()))
        screen.click(R.id.ll_rate)
        val rate = screen.dialog<RateDialog>("tag")
        rate.requireView().findViewById<RatingBar>(R.id.rating).rating = 4f
        rate.requireView().findViewById<Button>(R.id.submit).performClick()
        waitUntil("rated") { screen.text(R.id.rating_sum) == "(1)" }
        // Waiting and idling here keeps earlier comment requests out of the count below.
        Thread.sleep(300) // the comments asked for on the way arrive
        shadowOf(Looper.getMainLooper()).idle()
        val asked = AtomicInteger()
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = server.dispatch(request)
                .also { if (server.Call(request).path == "api/app_token_comments") asked.incrementAndGet() }
        }
        val tabs = (screen.requireActivity() as MainActivity).findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Leaving the home tab and coming back is what loads the comments again.
        tabs.selectedItemId = R.id.navigation_favorite
        tabs.selectedItemId = R.id.navigation_home
        waitUntil("the comments") { asked.get() > 0 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // After the first request, a further wait and idle give any second one time to arrive;
        // exactly one is expected.
        assertEquals(1, asked.get())
    }
}
