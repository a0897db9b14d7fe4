/*
 * Two fixed search pages: position 0 is a CombinedFeedFragment of mixed results, and the other
 * position holds a SearchUserFragment. Their open and load events go out through the constructor
 * callbacks. setProjects and setUsers hand responses to the matching page. saveState returns null,
 * so no fragment state is saved across recreation.
 */
package com.bratalia.music.adapter.viewPager

import android.content.Context
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bratalia.music.R
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.search.SearchResponse
import com.bratalia.music.model.search.search_user.ResultsItem
import com.bratalia.music.model.search.search_user.UserSearchResponse
import com.bratalia.music.ui.fragment.combined_search.CombinedFeedFragment
import com.bratalia.music.ui.fragment.search_user.SearchUserFragment
import com.bratalia.music.utils.getStringArray

class SearchPagerAdapter(
    var context: Context,
    fragmentManager: FragmentManager,
    val onOpen: (MediaPost) -> Unit,
    val onOpenUser: (String) -> Unit,
    val onLoadFeed: () -> Unit,
    val onLoadUser: () -> Unit
) : FragmentStatePagerAdapter(fragmentManager) {

    private val combinedFeed = CombinedFeedFragment({
        onOpen(it)
    }, {
        onOpenUser(it)
    }, {
        onLoadFeed()
    })

    private var users = SearchUserFragment({
        onOpenUser(it)
    }, {
        onLoadUser()
    })

    /**
     * With getCount fixed at 2 only positions 0 and 1 are asked for; both fragments are built once
     * with the adapter and reused.
     */
    override fun getItem(position: Int): Fragment = if (position == 0) combinedFeed else users

    fun setUsers(needClear: Boolean, userSearchResponse: UserSearchResponse) {
        users.setProjects(
            needClear, userSearchResponse.results
                ?: arrayListOf<ResultsItem>()
        )
    }

    fun setProjects(response: MutableList<SearchResponse>) {
        combinedFeed.setProjects(response)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The position indexes the search array, which needs at least two entries.
        return getStringArray(R.array.search, context)[position]
    }

    override fun saveState(): Parcelable? = null

    override fun getCount() = 2
}
