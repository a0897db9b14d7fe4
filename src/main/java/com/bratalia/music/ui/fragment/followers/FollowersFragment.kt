/*
 * Shows a paged list of either a user's followers or the accounts they follow, as chosen by
 * fragment arguments, with username search, pull-to-refresh and tap-to-open navigation.
 * initialization reads the arguments, wires the adapter and listeners and starts the first load.
 * loadData marks the refresh indicator busy and asks FollowersPresenter for a page; the
 * presenter's callbacks onGetList and onError clear it again on the UI thread. continuationToken
 * carries paging state between requests and is reset to null before every reload that clears the
 * list. The refresh indicator also acts as the in-flight flag that stops the scroll callback from
 * requesting overlapping pages.
 */
package com.bratalia.music.ui.fragment.followers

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.FollowersAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.follower.ResultsItem
import java.util.Locale

class FollowersFragment : BaseFragment() , FollowersView{
    private val presenter = FollowersPresenter(this)

    /**
     * Picks both the title and which presenter request loadData makes; false means the following
     * list.
     */
    var isFollowers = false

    lateinit var adapter: FollowersAdapter

    var list: MutableList<ResultsItem> = mutableListOf()

    var userId: String = ""

    /**
     * Set from each response; once a response leaves it null, the scroll callback requests no
     * further pages.
     */
    var continuationToken: String? = null
    /**
     * Gives BaseFragment the presenter through presenterDetachInterface.
     */
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    /**
     * The indicator reset is posted to the UI thread because the presenter may call back from a
     * background coroutine.
     */
    override fun onError(message: Error) {
        activity?.runOnUiThread {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        }
        showError(message)
    }

    /**
     * Every change is posted to the UI thread. needClear true replaces both the stored list and
     * the adapter, while false appends, so a second page of 20 after a first of 20 leaves 40
     * items. The token is overwritten even with null.
     */
    override fun onGetList(needClear: Boolean, listResponse: FollowersResponse) {
        activity?.runOnUiThread {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            // Holds every page loaded so far; the search box filters this copy, not the adapter's
            // contents.
            if (needClear) list.clear()
            list.addAll(listResponse.results ?: listOf())
            if (needClear) adapter?.clear()
            adapter?.addAll(listResponse.results?.toMutableList() ?: mutableListOf())
            continuationToken = listResponse.continuationToken
        }
    }

    /**
     * isRefreshing is set before the request because the scroll callback reads it to tell that a
     * page is already on its way.
     */
    private fun loadData(needClear: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true
        if(isFollowers) {
            presenter.getFollowersList(needClear, userId, continuationToken)
        }else{
            presenter.getFollowingList(needClear, userId, continuationToken)
        }
    }

    override fun layout(): Int {
        return R.layout.followers_fragment
    }

    /**
     * A missing "userId" argument becomes an empty string, and a missing "type" shows the
     * following list. The token is cleared before the first load so a repeated initialization
     * starts again from page one.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {
        userId = arguments?.getString("userId") ?: ""
        isFollowers = arguments?.getBoolean("type") ?: false

        val title = requireView().findViewById<TextView>(R.id.tv_title)
        title.text = getString(if(isFollowers) R.string.followers else R.string.following)

        continuationToken = null
        loadData(true)

        val itemDecorator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        activity?.let {
            ContextCompat.getDrawable(it, R.drawable.line_divider)
                ?.let { divider -> itemDecorator.setDrawable(divider) }
        }


        // The first callback opens the user screen with the tapped item under "user"; the second
        // asks for the next page.
        adapter = FollowersAdapter(isFollowers, mutableListOf(), {
            findNavController().navigate(
                R.id.action_follows_to_user_fragment,
                bundleOf("user" to it)
            )
        }, {
            // load the next page while a continuation token exists and no page is on its way
            if (continuationToken != null && !requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing) {
                loadData(false)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_followers).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_followers).addItemDecoration(itemDecorator)

        // Rebuilds the adapter from list on each edit. Empty text restores every loaded item;
        // otherwise it keeps a case-insensitive substring match on username, so "an" keeps "Dana",
        // and items with no user or username are dropped.
        requireView().findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                adapter.clear()
                if (s != null && s.isNotEmpty()) {
                    val listForFilter = list.filter {
                        it.user?.username?.lowercase(Locale.getDefault())
                            ?.contains(s.toString().lowercase(Locale.getDefault())) == true
                    }
                    adapter?.addAll(listForFilter.toMutableList())
                }else{
                    adapter?.addAll(list)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setColorSchemeResources(R.color.blue)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .setOnRefreshListener {
                continuationToken = null
                loadData(true)
            }
    }

}
