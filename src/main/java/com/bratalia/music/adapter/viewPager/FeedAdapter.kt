/*
 * A two-page pager holding MyFeedFragment pages: page 0 shows the user's feed and page 1 shows
 * latest posts. Both pages send opens and user clicks to the same callbacks, but ask for more data
 * through onLoadFeed or onLoadLatest. Each page gets a visibility check that compares its index in
 * registeredFragments with onGettingCurrentItem. setProjects and setLatestProjects push data into
 * the matching page, and feed data is only passed on when PaperIO.authCred is set.
 */
package com.bratalia.music.adapter.viewPager

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.feeds.ResultsItem
import com.bratalia.music.ui.fragment.feed.my_feed.MyFeedFragment
import com.bratalia.music.utils.getStringArray

class FeedAdapter(val context: Context,
                  fm: FragmentManager,
                  var list: MutableList<ResultsItem> = arrayListOf(),
                  val onGettingCurrentItem: () -> Int,
                  val onOpen: (MediaPost) -> Unit,
                  val onLoadFeed: () -> Unit,
                  val onLoadLatest: () -> Unit,
                  val onUserClick: (String) -> Unit) :
        FragmentPagerAdapter(fm) {

    /**
     * Pages in position order; its size is the page count, and init must fill it before the pager
     * asks for any page.
     */
    private var registeredFragments = ArrayList<Fragment?>()
    private var myFeed = MyFeedFragment({
        onOpen(it)
    }, {
        onLoadFeed()
    }, {
        onUserClick(it)
    })

    /**
     * The returned lambda ignores its argument and looks up the captured fragment at call time, so
     * myFeed reads as visible while the current item is 0.
     */
    private fun getVisibleCallback(fragment: Fragment): (Fragment) -> Boolean = {
        (registeredFragments.indexOf(fragment)) == onGettingCurrentItem()
    }

    private var latest = MyFeedFragment({
        onOpen(it)
    }, {
        onLoadLatest()
    }, {
        onUserClick(it)
    })

    /**
     * This runs after myFeed and latest are created because it is declared after both. The add
     * order sets page positions 0 and 1. Pages the FragmentManager restored after a recreation
     * are the ones the pager shows (it finds them by their tags, which end in the position), so
     * they take the place and the callbacks of the ones built above.
     */
    init {
        fm.fragments.filterIsInstance<MyFeedFragment>().forEach { restored ->
            val built = if (restored.tag?.endsWith(":0") == true) myFeed else latest
            restored.onClick = built.onClick
            restored.onLoad = built.onLoad
            restored.onUserClick = built.onUserClick
            // After this swap, setProjects and setLatestProjects reach the restored instance that
            // the pager shows.
            if (built === myFeed) myFeed = restored else latest = restored
        }
        myFeed.isVisible = getVisibleCallback(myFeed)
        latest.isVisible = getVisibleCallback(latest)
        registeredFragments.clear()
        registeredFragments.add(myFeed)
        registeredFragments.add(latest)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // init has already filled both slots, so positions 0 and 1 can be replaced. Storing what
        // super returns keeps the list pointing at the instance actually on screen.
        registeredFragments[position] = fragment
        return fragment
    }

    override fun getItem(position: Int) = registeredFragments[position] as Fragment

    override fun getCount(): Int {
        return registeredFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The position indexes the news array, so that array needs at least two entries.
        return getStringArray(R.array.news, context)[position]
    }

    fun setProjects(clear: Boolean, projects: List<ResultsItem>) {
        // With no auth credentials the call does nothing, and the feed page keeps its current
        // contents.
        if (PaperIO.authCred != null) {
            myFeed.setProjects(
                    clear, projects.filter { it.mediaPost != null }.flatMap {
                mutableListOf(it.mediaPost
                        ?: MediaPost())
            }.toMutableList()
            )
        }
    }

    fun setLatestProjects(clear: Boolean, list: MutableList<MediaPost>) {
        // Forwards without the auth check that setProjects applies.
        latest.setProjects(clear, list)
    }
}
