/*
 * Search screen with a two-page pager. Typing runs presenter.searchAll and fills page 0 through
 * onGetList. Page 1 shows users from presenter.searchUsers, using a request built from the saved
 * filters. User results are paged: onGetUserList keeps the reply's continuation token, and the
 * adapter's load-more callback sends it back. The user search restarts and clears the list
 * whenever page 1 is selected or the fragment resumes on it.
 */
package com.bratalia.music.ui.fragment.dashboard

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.viewPager.SearchPagerAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.Filter
import com.bratalia.music.model.follower.CategoryValuesItem
import com.bratalia.music.model.requests.FilterRequest
import com.bratalia.music.model.search.SearchResponse
import com.bratalia.music.model.search.search_user.UserSearchResponse
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment.FilterEnum
import com.bratalia.music.utils.TextListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

/**
 * Search tab root: page 0 searches posts and users by text, page 1 finds users by the saved filters.
 */
class DashboardFragment : BaseFragment(), DashboardView {

    private val presenter = DashboardPresenter(this)
    private var adapter: SearchPagerAdapter? = null
    /**
     * Token for the next user page, replaced by every reply; when it is null, no further pages
     * load.
     */
    private var continuationToken: String? = null

    override fun layout() = R.layout.fragment_dashboard

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    override fun onGetList(listResponse: List<SearchResponse>) {
        adapter?.setProjects(listResponse.toMutableList())
    }

    override fun onGetUserList(needClear: Boolean, listResponse: UserSearchResponse) {
        continuationToken = listResponse.continuationToken
        adapter?.setUsers(needClear, listResponse)
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // Later calls return at once, so the adapter and listeners are set up only once.
        if (!isFirstInit) return
        val pager = view.findViewById<ViewPager>(R.id.view_pager)
        // The callbacks, in order: a post tap opens the video screen with the post as JSON, a user
        // tap opens the user screen, the third does nothing, and the fourth loads the next user
        // page.
        adapter = SearchPagerAdapter(requireContext(), childFragmentManager, {
            findNavController().navigate(R.id.action_home_to_video_fragment, bundleOf("perf" to Gson().toJson(it)))
        }, {
            findNavController().navigate(R.id.action_to_user_fragment, bundleOf("user" to it))
        }, {
        }, {
            // With needClear false, the next page is appended to the current user list.
            continuationToken?.let { presenter.searchUsers(false, filterRequest(it)) }
        })
        pager.adapter = adapter
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == 1) presenter.searchUsers(true, filterRequest(null))
            }
        })

        view.findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextListener {
            override fun afterTextChanged(s: Editable?) {
                // Every edit sends a search, with no delay and no minimum length.
                presenter.searchAll(s.toString())
            }
        })

        view.findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            findNavController().navigate(R.id.filterMenuFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the filter menu: the user page follows the filters saved there.
        if (view?.findViewById<ViewPager>(R.id.view_pager)?.currentItem == 1)
            // needClear true with no token restarts the search from the first page.
            presenter.searchUsers(true, filterRequest(null))
    }

    /**
     * Builds the request from the filters FilterMenuFragment saved; "No preference" sends nothing.
     */
    private fun filterRequest(continuationToken: String?): FilterRequest {
        val filters = PaperIO.getFilters()
        // Example: a missing, empty or "no preference" value gives null, so that field of the
        // request stays null.
        fun value(key: FilterEnum) = filters[key]?.takeIf { it.isNotEmpty() && it != getString(R.string.no_preference) }
        // Chosen category names go as indexes into the stored lists, as MainActivityPresenter sends them.
        val categories = listOf("Speciality" to PaperIO.getSpeciality(), "Genre" to PaperIO.getGenre()).flatMap { (name, list) ->
            value(if (name == "Genre") FilterEnum.GENRE else FilterEnum.SPECIALITY)?.split(",")
                ?.map { chosen -> CategoryValuesItem(list.indexOfFirst { it.name == chosen.trim() }, name) } ?: listOf()
        }
        val authCred = PaperIO.authCred
        return FilterRequest(
            authCred.username, authCred.loginToken, authCred.uuid, Filter(
                ageRange = value(FilterEnum.AGE),
                gender = value(FilterEnum.GENDER),
                ethnicity = value(FilterEnum.ETHNICITY),
                distance = value(FilterEnum.DISTANCE),
                lng = authCred.location?.coordinates?.getOrNull(1)?.toString(),
                sortBy = value(FilterEnum.SORT),
                lat = authCred.location?.coordinates?.getOrNull(0)?.toString(),
                categoryValues = categories,
                continuationToken = continuationToken
            )
        )
    }
}
