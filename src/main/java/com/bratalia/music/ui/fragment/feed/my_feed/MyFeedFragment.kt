/*
 * Shows a feed of media posts in a RecyclerView backed by one NewsAdapter, created when the
 * fragment is constructed. Callers push pages through setProjects, which clears or appends items
 * and toggles the no-result message. Item, load and user clicks are forwarded to the constructor
 * callbacks. initialization looks up views and sets the prompt text only on the first call, but
 * rebinds the adapter on every call.
 */
package com.bratalia.music.ui.fragment.feed.my_feed

import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.NewsAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.follower.FollowersResponse

class MyFeedFragment(
    var onClick: ((MediaPost) -> Unit) = {},
    var onLoad: (() -> Unit) = {},
    var onUserClick: ((String) -> Unit) = {}
) : BaseFragment(), MyFeedView {

    // Held by the fragment rather than the view, so its items survive view re-creation; it starts
    // with an empty list.
    private val adapter: NewsAdapter
    var rv: RecyclerView? = null
    override fun onGetList(listResponse: FollowersResponse) {
        activity?.runOnUiThread {
        }
    }

    /**
     * Each lambda reads its callback when invoked, so reassigning those vars later (as a pager
     * does for an instance the system re-created) still takes effect.
     */
    init {
        val list = mutableListOf<MediaPost>()
        adapter = NewsAdapter(
            list,
            { onClick(it) },
            {
                onLoad()
            },
            { onUserClick(it) }
        )

    }

    override fun presenterDetach() {
        // Exposes the presenter through the base class's presenterDetachInterface property.
        presenterDetachInterface = presenter
    }

    private val presenter =
        MyFeedPresenter(this)

    override fun onError(message: Error) {
        showError(message)
    }


    override fun initialization(view: View, isFirstInit: Boolean) {
        if (isFirstInit) {
            rv = view.findViewById(R.id.rv_feeds)
            requireView().findViewById<TextView>(R.id.no_result).text =
                getString(R.string.please_follow)
        }

        // Runs on every initialization so a re-created view's RecyclerView gets the same adapter
        // and its current items.
        requireView().findViewById<RecyclerView>(R.id.rv_feeds)?.adapter = adapter
    }




    fun setProjects(clear: Boolean, projects: List<MediaPost>) {
        if (clear) {
            adapter.clear()
        }

        val list = projects.toMutableList()

        adapter.addAll(list)
        rv?.adapter = adapter

        // The message shows only for an empty first page; an empty appended page (clear=false, no
        // projects) hides it instead.
        if (list.isEmpty() && clear) {
            requireView().findViewById<TextView>(R.id.no_result)?.isVisible = true
        } else {
            requireView().findViewById<TextView>(R.id.no_result)?.isGone = true

        }
    }

    override fun layout(): Int {
        return R.layout.my_feed_fragment
    }

}
