/*
 * Shows a searchable list of users for starting a new conversation. Every edit to the search field
 * asks NewMessagePresenter for matching users, and the first request, with an empty query, runs
 * when the screen is set up. Each result replaces the adapter's contents on the UI thread. Tapping
 * a user hides the keyboard and opens the chat screen, passing the user as JSON under the "user"
 * key.
 */
package com.bratalia.music.ui.fragment.new_message

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.MessageUsersAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.message_list.User
import com.bratalia.music.utils.KeyboardUtil

class NewMessageFragment : BaseFragment(), NewMessageView {
    private var adapter: MessageUsersAdapter? = null
    private var presenter = NewMessagePresenter(this)



    override fun layout(): Int {
        return R.layout.new_message_layout
    }

    override fun presenterDetach() {
        // Hands the presenter to BaseFragment through presenterDetachInterface.
        presenterDetachInterface = presenter
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        val itemDecorator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The divider drawable is applied only when the activity exists and the drawable resolves;
        // otherwise the decoration keeps its default divider.
        activity?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.line_divider
            )
        }?.let {
            itemDecorator.setDrawable(
                it
            )
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.new_message)
        // The click lambda receives the tapped User. It is serialized with Gson, so the chat
        // screen must parse JSON from the "user" argument.
        adapter = MessageUsersAdapter(mutableListOf()) {
            KeyboardUtil.hideKeyboard(activity)
            findNavController().navigate(
                R.id.action_newMessageListFragment_to_chatFragment,
                bundleOf("user" to Gson().toJson(it))
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_users).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_users)
            .addItemDecoration(itemDecorator)

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }

        // Search users as the query text changes
        requireView().findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, including clearing the field, and sends the full current text
            // as a new search.
            override fun afterTextChanged(s: Editable?) {
                presenter.getUsers(s.toString())
            }

        })

        // Runs after the adapter is attached, so the first results have a list to fill.
        loadData()
    }

    private fun loadData() {
        presenter.getUsers("")
    }


    override fun onFindUsersSuccess(users: List<User>) {
        // Results may arrive off the main thread, so the update hops to the UI thread. If there is
        // no activity, the results are dropped.
        activity?.runOnUiThread {
            // Clearing before adding means the list shows only the latest search, not an
            // accumulation.
            adapter?.clear()
            adapter?.addAll(users.toMutableList())
        }
    }

    override fun onError(message: Error) {
        showError(message)
    }
}
