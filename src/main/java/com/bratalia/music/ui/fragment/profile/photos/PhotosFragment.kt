/*
 * Shows a user's photos in a grid and loads them page by page using a continuation token.
 * initialization sets up pull-to-refresh, the adapter and a bottom-of-scroll listener, then
 * requests the first page. loadData sends the stored credentials and the current token to the
 * presenter, which answers through onGetList or onError. A null token means the next response
 * replaces the grid instead of appending to it. Returning from the full photo screen with success
 * restarts loading from the first page.
 */
package com.bratalia.music.ui.fragment.profile.photos

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.core.widget.NestedScrollView

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.GridPhotoAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.PhotosResponse
import com.bratalia.music.ui.activity.fullPhotoActivity.FullPhotoActivity

import kotlinx.android.synthetic.main.albums_fragment.view.*

class PhotosFragment(
    var userId: String,
    var count: Int,
) : BaseFragment(),
    PhotosView {
    private val presenter = PhotosPresenter(this@PhotosFragment)


    var adapter: GridPhotoAdapter? = null
    // Null makes the next request fetch the first page. After each response it holds the server's
    // token for the following page.
    var continuationToken: String? = null
    // Set while a page request is on its way, so the scroll listener does not ask for it again.
    var isLoading = false

    override fun onGetList(listResponse: PhotosResponse) {
        activity?.runOnUiThread {
            isLoading = false
            if (continuationToken == null) {
                adapter?.clear()
            }
            this@PhotosFragment.continuationToken = listResponse.continuationToken
            // Missing results become an empty list, so addAll still runs and the new token is
            // still kept.
            val list = listResponse.results?.toMutableList() ?: mutableListOf()
            adapter?.addAll(list)
            if (view?.tv_albums_count != null) {
                requireView().tv_albums_count.text = "${listResponse.results?.size} Photos"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 77 is the request code used when FullPhotoActivity is opened. Any other code or result
        // goes to the superclass.
        if (requestCode == 77 && resultCode == Activity.RESULT_OK) {
            adapter?.clear()
            continuationToken = null
            loadData()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.albums_fragment
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: com.bratalia.music.model.Error) {
        isLoading = false
        showError(message)
    }

    override fun initialization(
        view: View,
        isFirstInit: Boolean,
    ) {
        continuationToken = null
        requireView().tv_albums_count.text = "$count Photos"
        requireView().swipe_refresh.setColorSchemeResources(R.color.blue)
        requireView().swipe_refresh.setOnRefreshListener {
            // The spinner is hidden at once rather than when data arrives. The null token makes
            // the response replace the list.
            requireView().swipe_refresh.isRefreshing = false
            continuationToken = null
            loadData()
        }
        adapter =
            GridPhotoAdapter(mutableListOf()) {
                // The tapped photo's id goes in the "photo" extra. The result comes back to
                // onActivityResult with code 77.
                startActivityForResult(
                    Intent(activity!!, FullPhotoActivity::class.java).putExtra("photo", it?.id),
                    77,
                )
            }

        requireView().rv_albums.adapter = adapter
        loadData()
        // Load the next page once the bottom is reached
        requireView().nested.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (v != null) {
                // No downward scroll left means the bottom is reached; only a non-null token asks
                // for another page, and only while none is on its way.
                if (!v.canScrollVertically(1)) {
                    if (continuationToken != null && !isLoading) loadData()
                }
            }
        }
    }

    // The flag is set before the request and cleared only in onGetList or onError.
    private fun loadData() {
        isLoading = true
        PaperIO.getAuthCred().apply {
            presenter.getList(this.username, userId, this.uuid, this.loginToken, continuationToken)
        }
    }
}
