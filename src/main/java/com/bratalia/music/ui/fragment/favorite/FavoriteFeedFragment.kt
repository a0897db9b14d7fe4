/*
 * Shows the favorites of the user stored in PaperIO.authCred in a list that can be refreshed by
 * pulling down. It loads them through FavoriteFeedPresenter and fills a FavoritesAdapter when
 * results arrive. initialization builds the adapter, shows a progress dialog and starts the first
 * load, and each pull-to-refresh repeats that load. Both result callbacks switch to the UI thread,
 * stop the refresh spinner and hide the progress dialog. Tapping a post opens the video screen
 * with the post serialized to JSON, and tapping a user opens the user screen.
 */
package com.bratalia.music.ui.fragment.favorite

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.FavoritesAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.favorites.FavoritesResponse
import com.bratalia.music.utils.GradientTextView

class FavoriteFeedFragment : BaseFragment(), FavoriteFeedView {
    private val presenter = FavoriteFeedPresenter(this)
    /**
     * Gives the base class access to the presenter through presenterDetachInterface.
     */
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun layout(): Int = R.layout.favorite_layout

    /**
     * Created in initialization, so onGetList must not run before initialization does.
     */
    private lateinit var adapter: FavoritesAdapter
    override fun onGetList(listResponse: FavoritesResponse) {
        // Skipped entirely when the fragment has no activity, so neither the spinner nor the
        // dialog is reset then.
        activity?.runOnUiThread {
            hideProgressDialog()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            adapter.clear()
            // Null results become an empty list, so the adapter is still cleared.
            adapter.addAll(listResponse.results?.toMutableList() ?: mutableListOf())
            // Only an explicitly empty result list shows the "no info" label
            requireView().findViewById<TextView>(R.id.no_info).visibility =
                 if(listResponse.results?.isNotEmpty() != false) {
                    View.GONE
                } else View.VISIBLE
        }
    }

    override fun onError(message: Error) {
        activity?.runOnUiThread {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            showError(message)
            hideProgressDialog()
        }
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        requireView().findViewById<GradientTextView>(R.id.tv_user_type).text =
            getString(R.string.favorites)
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
        // The first callback receives a post and sends it as a JSON string under "perf"; the
        // second passes its value as is under "user".
        adapter = FavoritesAdapter(mutableListOf(), { post ->
            findNavController().navigate(
                R.id.action_favorite_to_video_fragment,
                bundleOf("perf" to Gson().toJson(post))
            )
        }, {
            findNavController().navigate(
                R.id.action_favorite_to_user,
                bundleOf("user" to it)
            )
        })
        requireView().findViewById<RecyclerView>(R.id.rv_favorite).adapter = adapter
        showProgressDialog()
        loadInfo()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.blue)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { loadInfo() }
    }

    private fun loadInfo() {
        // When authCred is null, no request is made and neither onGetList nor onError runs.
        PaperIO.authCred?.let {
            presenter.getFavoritesList(
                it.username,
                it.uuid,
                it.loginToken
            )
        }
    }

}
