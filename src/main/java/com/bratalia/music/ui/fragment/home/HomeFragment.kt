package com.bratalia.music.ui.fragment.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.viewPager.FeedAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.UnreadResponse
import com.bratalia.music.model.feeds.FeedsResponse
import com.bratalia.music.model.feeds.ResultsItem
import com.bratalia.music.model.latest_post.LatestPostResponse
import com.bratalia.music.model.user_info.UserResponse
import com.bratalia.music.ui.activity.main.MainActivity
import ru.nikartm.support.ImageBadgeView
import rx.subscriptions.CompositeSubscription

class HomeFragment : BaseFragment(), HomeView {

    private var adapter: FeedAdapter? = null
    private var presenter: HomePresenter = HomePresenter(this)
    var continuationTokenFeed: String? = null
    var continuationTokenLatest: String? = null
    // The activity's subjects are followed while this view lives; initialization follows them again.
    private val subscriptions = CompositeSubscription()

    override fun layout() = R.layout.feed_fragment

    /**
     * Both continuation tokens are reset before loading, so every resume fetches the first pages
     * again and replaces the lists instead of appending to them.
     */
    override fun onResume() {
        super.onResume()
        showProgressDialog()
        continuationTokenFeed = null
        continuationTokenLatest = null
        loadInfo()

        val authCred = PaperIO.getAuthCred()
        // User info and the unread count are requested only when stored credentials carry an id.
        authCred?.id?.let {
            presenter.getUserInfo(
                authCred.username,
                authCred.uuid,
                authCred.loginToken,
                it
            )

            presenter.getUnreadMessages()
            requireView().findViewById<ImageBadgeView>(R.id.badge_notifications).setBadgeValue(authCred.numUnreadNotifications ?: 0)
        }
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // The adapter is built once and reused whenever the view is created again. If no context
        // is attached it stays null, and the pager gets no adapter.
        if (adapter == null) {
            adapter = context?.let {
                FeedAdapter(context = it, fm = childFragmentManager,
                    list = mutableListOf(),
                    onGettingCurrentItem = { requireView().findViewById<ViewPager>(R.id.view_pager).currentItem },
                    onOpen = { mediaPost ->
                        val bundle = bundleOf("perf" to Gson()
                            .toJson(mediaPost))
                        findNavController().navigate(R.id.action_home_to_video_fragment, bundle)
                    },
                    onLoadFeed = {
                        continuationTokenFeed?.let { presenter.getFeedsList(false, it) }

                    },
                    onLoadLatest = {
                        continuationTokenLatest?.let { presenter.getLatestFeedsList(false, it) }

                    },
                    onUserClick = { userId ->
                        findNavController().navigate(R.id.action_home_to_user_fragment, bundleOf(Pair("user", userId)))
                    }
                )
            }
        }

        requireView().findViewById<ImageBadgeView>(R.id.badge_notifications).setOnClickListener {
            findNavController().navigate(R.id.action_home_to_notifications_fragment)
        }

        requireView().findViewById<ImageBadgeView>(R.id.badge_notifications).setBadgeValue(PaperIO.getAuthCred().numUnreadNotifications ?: 0)

        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 is "My Feed" and page 1 is "Latest". setPosition restyles the two header
            // labels to match the page.
            override fun onPageSelected(position: Int) {
                setPosition(requireView().findViewById<ViewPager>(R.id.view_pager).currentItem)
            }

        })
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.view_pager))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.blue)
        // A pull-to-refresh clears both tokens so loadInfo reloads page one of each list with
        // clear = true.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            continuationTokenLatest = null
            continuationTokenFeed = null

            loadInfo()
        }
        requireView().findViewById<ImageBadgeView>(R.id.iv_messages).setOnClickListener {
            findNavController().navigate(R.id.action_home_to_message_list_fragment)
        }
        (activity as? MainActivity)?.replaySubjectMessages?.subscribe { response ->
            activity?.runOnUiThread {
                view?.findViewById<ImageBadgeView>(R.id.iv_messages)?.let {
                    it.setBadgeValue(response.results?.size ?: 0)
                }
            }
        }?.let { subscriptions.add(it) }

        requireView().findViewById<TextView>(R.id.share).setOnClickListener {
            shareApp()
        }
        requireView().findViewById<TextView>(R.id.tvMyFeed).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        }
        requireView().findViewById<TextView>(R.id.tvLatestFeed).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        }
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            context?.let {
                shareApp()
            }
        }

        (activity as? MainActivity)?.uiSwitchTabListener?.subscribe { tab ->
            when (tab) {
                // Selecting the home tab refreshes the notification and message badges without
                // reloading the feeds.
                R.id.navigation_home -> {

                    val authCred = PaperIO.getAuthCred()

                    authCred.id?.let {
                        presenter.getUserInfo(
                            authCred.username,
                            authCred.uuid,
                            authCred.loginToken,
                            it
                        )

                        presenter.getUnreadMessages()
                    }
                }
                else -> {
                }
            }
        }?.let { subscriptions.add(it) }
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    fun setPosition(pos: Int) {
        // Positions other than 0 and 1 leave the labels unchanged.
        when (pos) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvMyFeed).setBackgroundResource(R.drawable.home_feed_selected)
                activity?.resources?.getColor(R.color.white)?.let {
                    requireView().findViewById<TextView>(R.id.tvMyFeed).setTextColor(it)
                }
                requireView().findViewById<TextView>(R.id.tvLatestFeed).setBackgroundResource(0)
                activity?.resources?.getColor(R.color.accent12)?.let {
                    requireView().findViewById<TextView>(R.id.tvLatestFeed).setTextColor(it)
                }
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvMyFeed).setBackgroundResource(0)
                activity?.resources?.getColor(R.color.accent12)?.let {
                    requireView().findViewById<TextView>(R.id.tvMyFeed).setTextColor(it)
                }
                requireView().findViewById<TextView>(R.id.tvLatestFeed).setBackgroundResource(R.drawable.home_feed_selected)
                activity?.resources?.getColor(R.color.white)?.let {
                    requireView().findViewById<TextView>(R.id.tvLatestFeed).setTextColor(it)
                }
            }
        }
    }

    /**
     * A null token asks for the first page. The adapter's paging callbacks send a request only
     * while a token is held, so a response without a token ends paging for that list.
     */
    private fun loadInfo() {
        presenter.getFeedsList(true, continuationTokenFeed)
        presenter.getLatestFeedsList(true, continuationTokenLatest)
    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    /**
     * The refresh spinner is stopped on the UI thread, because presenter callbacks touch views
     * only through runOnUiThread.
     */
    override fun onError(message: Error) {
        showError(message)
        activity?.runOnUiThread {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.let {
                it.isRefreshing = false
            }
        }
    }

    override fun onGetList(clear: Boolean, listResponse: FeedsResponse) {

        activity?.runOnUiThread {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.let {
                it.isRefreshing = false
                // When clear is true, the feed list is replaced rather than extended. A missing
                // result list is passed as empty.
                adapter?.setProjects(clear, listResponse.feed?.results ?: mutableListOf<ResultsItem>())
                // The next-page token is stored after the items are applied. If it is null,
                // onLoadFeed sends no further requests.
                continuationTokenFeed = listResponse.feed?.continuationToken
            }
        }
    }

    override fun onGetLatestList(clear: Boolean, response: LatestPostResponse) {

        activity?.runOnUiThread {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.let {
                it.isRefreshing = false
                // The progress dialog shown in onResume is hidden only when the latest list
                // arrives.
                hideProgressDialog()
                adapter?.setLatestProjects(clear, response.results ?: mutableListOf())
                // A null token here stops onLoadLatest from requesting more pages.
                continuationTokenLatest = response.continuationToken
            }
        }
    }

    private fun shareApp() {
        // The app text is shared as plain text through the system chooser.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.banner_share_sentence_new) + "\n\nDownload the TUNEBOX app on Android:\n" + "https://play.google.com/store/apps/details?id=com.example.music" + "\n\nDownload the TUNEBOX app on iOS:\n" + "https://apps.apple.com/app/id0000000000")
        startActivity(Intent.createChooser(shareIntent, getString(R.string.send_to)))
    }

    override fun onGetUser(response: UserResponse) {
        activity?.runOnUiThread {
            view?.findViewById<ImageBadgeView>(R.id.badge_notifications)?.let {
                // If the user or their count is missing, the badge shows 0.
                it.setBadgeValue(response.user?.numUnreadNotifications ?: 0)
            }
        }
    }

    override fun onGetUnreadMessagesSuccess(response: UnreadResponse) {

        activity?.runOnUiThread {
            view?.findViewById<ImageBadgeView>(R.id.iv_messages)?.let {
                it.setBadgeValue(response.unread ?: 0)
            }
        }
    }
}
