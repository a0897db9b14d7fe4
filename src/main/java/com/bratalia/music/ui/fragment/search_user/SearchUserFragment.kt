/*
 * Shows user search results in a vertical RecyclerView with dividers. The results come in through
 * setProjects rather than the presenter. The adapter is created in initialization on the first
 * init only. Because the adapter is lateinit, setProjects must not run before that first
 * initialization. Clicks and loads in the adapter are forwarded to the constructor callbacks.
 */
package com.bratalia.music.ui.fragment.search_user

import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.UserSearchAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.search.User
import com.bratalia.music.model.search.search_user.ResultsItem

/**
 * onClick receives the user id of the clicked row. onLoad is passed unchanged to the adapter as
 * its third callback.
 */
class SearchUserFragment(var onClick: (String) -> Unit = {}, val onLoad: () -> Unit = {}) : BaseFragment(), SearchUserView {

    private var presenter = SearchUserPresenter(this)
    private lateinit var adapter: UserSearchAdapter

    override fun layout(): Int {
       return R.layout.user_search_fragment
    }

    override fun onGetList(listResponse: FollowersResponse) {
        activity?.runOnUiThread {

        }
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: com.bratalia.music.model.Error) {
        showError(message)
    }

    override fun initialization(view: View, isFirstInit: Boolean) {

        // Runs only on the first init, because a second addItemDecoration call would stack another
        // divider on each row.
        if (isFirstInit) {
            // set divider decoration
            val decoration =
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.rv_users).addItemDecoration(decoration)

            // The lambdas read the properties when they are called, so assigning a new value to
            // the var onClick later still takes effect.
            adapter = UserSearchAdapter(ArrayList(), {userId->  onClick(userId) }, {onLoad()})
            requireView().findViewById<RecyclerView>(R.id.rv_users).adapter = adapter
        }
    }

    fun setProjects(needClear: Boolean, users: List<ResultsItem>){

        // Callers may call this from any thread. If the fragment has no activity, the update is
        // dropped.
        activity?.runOnUiThread {
            if(needClear){
                adapter.clear()
            }

            val list = ArrayList<User>()
            users.forEach { item->
                val user = item.user ?: User()
                list.add(user)
            }
            adapter.addAll(list)

            // The empty label depends only on this batch. With needClear false and an empty batch
            // it shows even though earlier rows remain.
            val noResult = view?.findViewById<TextView>(R.id.no_result)
            noResult?.let { tv->
                if(list.isEmpty()){
                    tv.isVisible = true
                } else {
                    tv.isGone = true
                }
            }
        }
    }
}
