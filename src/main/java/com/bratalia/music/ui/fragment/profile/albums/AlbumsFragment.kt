/*
 * Shows a user's album collections as a paged list. Pages come from AlbumsPresenter and are
 * appended to a GridAlbumAdapter. initialization sets up the list, the count label and
 * pull-to-refresh, then requests the first page. Scrolling to the bottom requests the next page
 * using the stored continuationToken. The response and error callbacks share continuationToken and
 * isLoading with that request path.
 */
package com.bratalia.music.ui.fragment.profile.albums

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.GridAlbumAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.AlbumListResponse
import com.bratalia.music.model.Error

class AlbumsFragment(var userId: String, var count: Int,var onClick: (String, String, String) -> Unit) : BaseFragment(),
    AlbumsView {

    /**
     * Null means the next request starts from the first page; each response replaces it with the
     * server's token for the following page.
     */
    var continuationToken: String? = null
    // Set while a page request is on its way, so the scroll listener does not ask for it again.
    var isLoading = false
    var adapter: GridAlbumAdapter? = null
    private val presenter = AlbumsPresenter(this)
    override fun onGetList(albumListResponse: AlbumListResponse) {
        activity?.runOnUiThread {
            isLoading = false
            // Skips the update when the fragment has no view, such as when a response arrives
            // after the view is gone.
            if (view?.findViewById<TextView>(R.id.tv_albums_count) != null) {
                // A null token means this is a first page, from the initial load or a refresh, so
                // the old items are dropped before adding.
                if (continuationToken == null) adapter?.clear()
                adapter?.addAll(albumListResponse.results?.toMutableList() ?: mutableListOf())
                continuationToken = albumListResponse.continuationToken
                // Shows the size of this page alone, not the running total of loaded albums.
                view?.findViewById<TextView>(R.id.tv_albums_count)?.text =
                    "${albumListResponse.results?.size} Collections"

            }
        }
    }

    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.albums_fragment
    }

    /**
     * Reads the stored credentials on each call and sends the current token.
     */
    private fun loadData() {
        val meAuth = PaperIO.getAuthCred()
        isLoading = true
        presenter.getList(meAuth.username, userId, meAuth.uuid,
            meAuth.loginToken, continuationToken)
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    /**
     * The token is left unchanged, so the next scroll to the bottom asks for the same page again.
     */
    override fun onError(message: Error) {
        isLoading = false
        showError(message)
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        continuationToken = null
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setColorSchemeResources(R.color.blue)
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            // Hides the spinner at once instead of waiting for the response.
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            continuationToken = null
            loadData()
        }
        view.findViewById<TextView>(R.id.tv_albums_count).text = "$count Collections"
        adapter = GridAlbumAdapter(mutableListOf(), {id: String, title: String, date: String ->
            onClick(id, title, date) })
        view.findViewById<RecyclerView>(R.id.rv_albums).layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
        view.findViewById<RecyclerView>(R.id.rv_albums).adapter = adapter
        // On the signed-in user's own profile, the stored album count replaces the count passed in
        // and overwrites the earlier label text.
        view.findViewById<TextView>(R.id.tv_albums_count).text =
            "${if (PaperIO.getAuthCred().id == userId) PaperIO.getAuthCred().albumCount
                else count} Collections"
        loadData()
        // Load the next page once the list can no longer scroll down
        view.findViewById<NestedScrollView>(R.id.nested)
            .setOnScrollChangeListener { v, x, y, oldX, oldY ->
                if (v != null) {
                    if (!v.canScrollVertically(1)) {
                        // Before the first response the token is still null, so scrolling does not
                        // load anything yet; nor while the next page is on its way.
                        if (continuationToken != null && !isLoading) {
                            loadData()
                        }
                    }
                }
            }
    }
}
