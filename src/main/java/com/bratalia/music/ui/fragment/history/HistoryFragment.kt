/*
 * Shows a paged history list. initialization builds the adapter and asks the presenter for the
 * first page with clear set to true and a null token, and pull-to-refresh repeats that request.
 * The adapter's load-more callback asks for the next page with clear set to false and the stored
 * continuationTokenHistory. Replies come back through onGetHistoryList or onError, and each stops
 * the refresh spinner on the UI thread. onGetHistoryList either replaces or appends the items and
 * saves the next token.
 */
package com.bratalia.music.ui.fragment.history

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.HistoryAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.history.HistoryResponse
import com.bratalia.music.model.history.ResultsItem
import kotlinx.android.synthetic.main.notification_fragment.view.*

class HistoryFragment : BaseFragment(), HistoryView {

    // Built with this fragment as its view, so replies to its requests come back through
    // onGetHistoryList and onError below.
    private var presenter: HistoryPresenter = HistoryPresenter(this)

    override fun presenterDetach() {
        // Gives the presenter to BaseFragment through presenterDetachInterface.
        presenterDetachInterface = presenter
    }

    private var adapter: HistoryAdapter? = null

    override fun layout(): Int = R.layout.notification_fragment

    // Token for the next page, taken from the latest response; once it is null, load-more sends no
    // further requests.
    var continuationTokenHistory: String? = null

    override fun onError(message: Error) {
        activity?.runOnUiThread {
            requireView().swipe_refresh.isRefreshing = false
        }
        showError(message)
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // Created but never attached to the list
        DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        requireView().tv_title.text = getString(R.string.history)
        requireView().no_info.text = getString(R.string.no_events)

        adapter = HistoryAdapter(ArrayList<ResultsItem>(),
            { result ->
                if (result.historyType == "viewMediaPost") {
                    // The media post is turned into a JSON string under the "perf" key.
                    findNavController().navigate(
                        R.id.action_history_to_video_fragment, bundleOf(
                            "perf" to Gson().toJson(result.mediaPost)
                        )
                    )
                } else {
                    // Only the user id is passed, and it is null when the entry has no user.
                    findNavController().navigate(
                        R.id.action_history_to_user_fragment, bundleOf(
                            "user" to result.user?.id
                        )
                    )
                }
            }, {
                // Load-more from the adapter reuses the last saved token and appends instead of
                // clearing; a null token means the last page is already shown.
                if (continuationTokenHistory != null) presenter.getHistoryList(
                    false,
                    continuationTokenHistory
                )
            })
        requireView().rv_messages.adapter = adapter
        presenter.getHistoryList(true, null)
        requireView().swipe_refresh.setColorSchemeResources(R.color.blue)
        requireView().swipe_refresh.setOnRefreshListener {
            PaperIO.getAuthCred()
            presenter.getHistoryList(true, null)
        }
        requireView().back.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onGetHistoryList(clear: Boolean, response: HistoryResponse) {
        activity?.runOnUiThread {

            requireView().swipe_refresh.isRefreshing = false
            if (clear)
                adapter?.clear()
            adapter?.addAll(response.results?.toMutableList() ?: mutableListOf())
            requireView().no_info.visibility =
                if (response.results?.isNotEmpty() ?: true) View.GONE else View.VISIBLE
            // Saved after the items are added, so the next load-more asks for the page that
            // follows this one.
            continuationTokenHistory = response.continuationToken
        }
    }
}
