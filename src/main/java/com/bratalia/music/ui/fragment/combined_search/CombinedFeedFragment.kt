/*
 * Shows search results as a feed. The host passes results to setProjects, which replaces the
 * adapter's contents on the UI thread and shows or hides an empty-result view. Taps on results of
 * type "user" go to onClickUser, and taps on any other result go to onClick. The adapter's load
 * callback is passed on to onLoadFeed. The adapter is lateinit, so setProjects needs
 * initialization to have run first with isFirstInit true.
 */
package com.bratalia.music.ui.fragment.combined_search

import android.view.View
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.CombinedNewsAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.search.SearchResponse
import kotlinx.android.synthetic.main.my_feed_fragment.*

class CombinedFeedFragment(
    var onClick: (MediaPost) -> Unit = {},
    var onClickUser: (String) -> Unit = {},
    val onLoadFeed: () -> Unit = {},
) : BaseFragment(),
    CombinedFeedView {
    override fun onGetList(listResponse: FollowersResponse) {
        activity?.runOnUiThread {
        }
    }

    private val presenter: CombinedFeedPresenter = CombinedFeedPresenter(this)
    override fun presenterDetach() {
        // Hands the presenter to the presenterDetachInterface field inherited from BaseFragment.
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    private lateinit var adapter: CombinedNewsAdapter
    override fun initialization(view: View, isFirstInit: Boolean) {
        // The adapter is created and attached only once, so later initializations keep the
        // existing adapter and its items.
        if (isFirstInit) {
            adapter = CombinedNewsAdapter(
                mutableListOf(),
                onClick = {
                    if (it.type == "user") {
                        // A user result is dropped if its user or id is null, and any other result
                        // is dropped if its mediaPost is null.
                        it.user?.id?.let { userId -> onClickUser(userId) }
                    } else {
                        it.mediaPost?.let { mediaPost -> onClick(mediaPost) }
                    }
                },onLoad={
                    onLoadFeed()
                })

            rv_feeds.adapter = adapter
        }
    }

    fun setProjects(projects: List<SearchResponse>) {
        activity?.runOnUiThread {
            // Clearing first makes this a full replacement, so an empty list leaves the feed empty
            // and shows no_result.
            adapter.clear()
            val mutableList = projects.toMutableList()
            adapter.addAll(mutableList)
            // The synthetic no_result lookup can be null when the fragment has no view, and then
            // the toggle is skipped.
            if (no_result!=null){
                if (mutableList.isEmpty()) {
                    no_result.visibility = View.VISIBLE
                } else {
                    no_result.visibility = View.GONE
                }
            }

        }
    }

    override fun layout() = R.layout.my_feed_fragment
}
