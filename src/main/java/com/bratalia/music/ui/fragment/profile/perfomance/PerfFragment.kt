/*
 * Shows a user's videos as a grid that loads in pages. loadData sends a request with the current
 * continuation token and sets isLoading. onGetList clears the adapter when the token was null,
 * appends the results, and stores the next token. Scrolling to the bottom asks for the next page
 * only while a token exists and no request is under way. Swipe-to-refresh clears the token and
 * reloads from the first page. Tapping a video opens the video screen with that item passed as
 * JSON.
 */
package com.bratalia.music.ui.fragment.profile.perfomance

import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.GridVideoAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.PerfItem
import com.bratalia.music.model.PerfResponse

class PerfFragment(var userId: String, var count: Int) :
    BaseFragment(), PerfView {
    private val presenter = PerfPresenter(this)

    /**
     * Null until initialization creates it, so earlier responses would not add items.
     */
    var adapter: GridVideoAdapter? = null

    /**
     * Null means the next response is a first page and replaces the list. A non-null value means
     * the server has more pages.
     */
    var continuationToken: String? = null

    // Set while a page request is on its way, so the scroll listener does not ask for it again.
    var isLoading = false

    override fun onGetList(listResponse: PerfResponse) {
        activity?.runOnUiThread {
            isLoading = false
            // After a refresh the token is null, so old items are cleared before adding. A page
            // asked for with a token is appended instead.
            if (continuationToken == null) {
                adapter?.clear()
            }
            adapter?.addAll(listResponse.results?.toMutableList() ?: arrayListOf())
            // When the server returns no token, the scroll listener stops asking for pages.
            continuationToken = listResponse.continuationToken
            // The label is rebuilt from this response's results through getSelectedSize, replacing
            // the count given at construction.
            if (view?.findViewById<TextView>(R.id.tv_albums_count) != null) {
                requireView().findViewById<TextView>(R.id.tv_albums_count).text =
                    ("${listResponse.results?.let { getSelectedSize(it) }} Videos")
            }
        }
    }

    // Counts the items whose post has finished processing
    fun getSelectedSize(results: List<PerfItem>): Int {
        var i = 0
        for (item in results) {
            if (!item.post?.isProcessing!!) {
                i++
            }
        }
        return i
    }

    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.albums_fragment
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        // Clearing the flag here lets a later scroll try the page again.
        isLoading = false
        showError(message)
    }

    private fun loadData() {
        // Set before the request so scroll events that fire meanwhile do not send a duplicate.
        isLoading = true
        PaperIO.authCred.run {
            presenter.getList(
                username,
                userId,
                uuid,
                loginToken,
                continuationToken
            )
        }
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // Reset so the first load on each initialization replaces any existing items.
        continuationToken = null
        // The count passed in is shown until the first response replaces it.
        requireView().findViewById<TextView>(R.id.tv_albums_count).text =
            ("$count Videos")
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(
            R.color.blue
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // The spinner is hidden at once instead of waiting for the data.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            continuationToken = null
            loadData()
        }
        adapter = GridVideoAdapter(arrayListOf()) {
            // The tapped item is serialized with Gson under the key "perf" for the video screen.
            findNavController().navigate(
                R.id.action_navigation_user_to_video_fragment,
                bundleOf("perf" to Gson().toJson(it))
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_albums).adapter = adapter
        requireView().findViewById<NestedScrollView>(R.id.nested).setOnScrollChangeListener { v: NestedScrollView?, _, _, _, _ ->
            if (v != null) {
                // When the view cannot scroll further down, the next page is loaded, unless it is
                // already on its way.
                if (!v.canScrollVertically(1)) {
                    if (continuationToken != null && !isLoading) {
                        loadData()
                    }
                }
            }
        }
        // Loads the first page, since the token was just cleared.
        loadData()
    }
}
