/*
 * Builds the message list screen and fills it from the presenter. On each call, initialization
 * sets up the divider, the adapter, pull-to-refresh, and the back and new-message buttons, then
 * starts a load. loadData calls PaperIO.getAuthCred() and then asks the presenter for the list.
 * The presenter answers through onGetMessageList or onError, and both turn off the refresh spinner
 * on the UI thread.
 */
package com.bratalia.music.ui.fragment.message_list

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.View
import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.MessageListAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.message_list.ChatResultsItem
import com.bratalia.music.model.message_list.MessageListResponse
import com.bratalia.music.utils.KeyboardUtil

class MessageListFragment : BaseFragment(), MessageListView {

    /**
     * Created with this fragment as its view, so its callbacks land in onGetMessageList and
     * onError; presenterDetach exposes it as presenterDetachInterface.
     */
    private val presenter = MessageListPresenter(this)
    private var adapter: MessageListAdapter? = null

    override fun layout(): Int {
        return R.layout.message_list_layout
    }

    /**
     * isFirstInit is not checked, so every call builds a new empty adapter and loads the list
     * again.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {

        val itemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If the activity is gone or the drawable is missing, the decoration keeps its default
        // divider.
        activity?.let {
            val divider = ContextCompat.getDrawable(it, R.drawable.line_divider)
            if (divider != null) {
                itemDecoration.setDrawable(divider)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.messages)

        val listItem = mutableListOf<ChatResultsItem>()
        // The click callback gets the tapped item; its user goes to the chat screen as a Gson JSON
        // string under "user", and its id goes under "id".
        adapter = MessageListAdapter(listItem, {
            KeyboardUtil.hideKeyboard(activity)
            findNavController().navigate(
                R.id.action_messageListFragment_to_chatFragment,
                bundleOf(
                    "user" to Gson().toJson(it.user),
                    "id" to it.id
                )
            )

        })
        requireView().findViewById<RecyclerView>(R.id.rv_messages).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_messages).addItemDecoration(itemDecoration)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setColorSchemeResources(R.color.blue)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            loadData()
        }
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.iv_chat).setOnClickListener {
            findNavController().navigate(R.id.action_messages_to_new_message_fragment)
        }
        // Initial load; the spinner is not shown here, only on a user pull.
        loadData()
    }

    private fun loadData() {
        PaperIO.getAuthCred()
        presenter.getMessagesList()
    }

    override fun onGetMessageList(response: MessageListResponse) {
        // Presenter callbacks may arrive off the main thread, so view updates are posted to the UI
        // thread. If the activity or this screen's view is gone, the update is dropped; coming back
        // loads the list again.
        activity?.runOnUiThread {
            val mSwipeRefreshLayout =
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) ?: return@runOnUiThread
            mSwipeRefreshLayout.isRefreshing = false
            // Clearing first makes each response replace the list instead of appending to it; a
            // null results field leaves the list empty.
            adapter?.clear()
            adapter?.addAll(response.results?.toMutableList() ?: mutableListOf())
        }
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        activity?.runOnUiThread {
            val mSwipeRefreshLayout =
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) ?: return@runOnUiThread
            mSwipeRefreshLayout.isRefreshing = false
        }
        // showError is called directly, outside the posted block.
        showError(message)
    }
}
