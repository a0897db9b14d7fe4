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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Opens performances as the app does from a shared link, against the stub backend. */
abstract class PostAppTest : AppTest() {
    fun artist(name: String = "bob"): User = server.addUser(name, "$name@mail.example", "Secret12", "Bob Ray", "artist")

    fun posted(owner: User, description: String = "Played with friends") = Post("p-" + server.state.posts.size,
        owner.id!!, "Live at home", description, server.server.url("/$SAMPLE_MEDIA").toString(),
        createdOn = server.state.now()).also { server.state.posts += it }

    fun comment(post: Post, user: User, text: String) =
        Comment("c-" + server.state.comments.size, post.id, user.id!!, text, false, server.state.now()).also { server.state.comments += it }

    /** The performance screen reached through a link to the post, once its comments are shown. */
    fun open(post: Post): PerformanceDetailFragment {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.music.example/content/posts/${post.id}"))
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val main = launch<MainActivity>(link)
        var screen: PerformanceDetailFragment? = null
        waitUntil("the post's comments") {
            screen = main.supportFragmentManager.findFragmentById(R.id.homeTab)?.childFragmentManager?.primaryNavigationFragment
                as? PerformanceDetailFragment
            screen?.view?.findViewById<RecyclerView>(R.id.rv_comments)?.adapter != null
        }
        return screen!!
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
        assertEquals(listOf(ann.id to post.id), server.state.history.map { it.userId to it.targetId })
        waitUntil("a view") { post.numViews == 1 }
    }
}
