/*
 * Shows a paged list of notifications that NotificationPresenter loads and returns through
 * onGetNotificationsList or onError. The fragment keeps the continuation token from each response.
 * Pull-to-refresh clears the token and reloads from the first page, and reaching the bottom of the
 * scroll view requests the next page only while a token remains. After each page arrives, the
 * presenter is also asked for user info, and the returned user is saved to PaperIO. Tapping a
 * notification routes by its type to the user screen, the post screen or FullPhotoActivity.
 */
package com.bratalia.music.ui.fragment.notification

import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.NotificationAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.enums.NotificationTypes
import com.bratalia.music.model.Error
import com.bratalia.music.model.notification.NotificationResponse
import com.bratalia.music.model.user_info.UserResponse
import com.bratalia.music.ui.activity.fullPhotoActivity.FullPhotoActivity
import kotlinx.android.synthetic.main.notification_fragment.*

class NotificationFragment : BaseFragment(), NotificationView {

    private var adapter: NotificationAdapter? = null
    // A null token means either no page has loaded yet or the last response gave no further page;
    // the scroll listener relies on this to stop paging.
    var continuationToken: String? = null
    private var presenter: NotificationPresenter = NotificationPresenter(this)

    override fun layout() = R.layout.notification_fragment

    // Hands this fragment's presenter to BaseFragment through presenterDetachInterface.
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onGetNotificationsList(needClear: Boolean, response: NotificationResponse) {
        // View updates are wrapped in runOnUiThread so they run on the main thread whichever
        // thread the presenter calls back from.
        activity?.runOnUiThread {
            swipe_refresh.isRefreshing = false

            // needClear is true for the first load and for refresh, so old rows are dropped;
            // next-page loads pass false and append instead.
            if (needClear) adapter?.clear()
            continuationToken = response.continuationToken

            adapter?.addAll(response.results?.toMutableList() ?: mutableListOf())

            // A null results list counts as non-empty here, so the empty label is hidden; only an
            // empty list shows it.
            no_info.visibility = if (response.results?.isNotEmpty()
                    ?: true
            ) View.GONE else View.VISIBLE

            val authCred = PaperIO.authCred
            presenter.getUserInfo(
                authCred.username,
                authCred.uuid,
                authCred.loginToken,
                authCred.id ?: return@runOnUiThread
            )
        }
    }

    override fun onError(message: Error) {
        activity?.runOnUiThread {
            hideProgressBottom()
            swipe_refresh.isRefreshing = false
        }
        // showError is called outside runOnUiThread, unlike the view updates just before it.
        showError(message)
    }

    override fun onGetUser(response: UserResponse) {
        // Credentials are saved only when the response carries a user.
        response.user?.let { PaperIO.saveAuthCred(it) }
    }

    private fun openUser(user: String) {
        findNavController().navigate(
            R.id.action_notification_to_user_fragment,
            bundleOf("user" to user)
        )
    }

    private fun openPost(id: String) {
        findNavController().navigate(
            R.id.action_notification_to_video_fragment,
            bundleOf("id" to id)
        )
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        if (isFirstInit) {
            val itemDecorator =
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.line_divider
                )?.let { drawable ->
                    itemDecorator.setDrawable(drawable)
                }
            }
            tv_title.text = getString(R.string.notifications)
            no_info.text = getString(R.string.no_events)
            // A null item or type does nothing, and each branch returns without navigating when
            // the id it needs is null. A TAGGED item whose mediaPostType is "performance" opens
            // the post screen; any other value, including null, opens the photo. The second lambda
            // is empty.
            adapter = NotificationAdapter(mutableListOf(), {
                val type = it?.notificationType ?: return@NotificationAdapter
                when (type) {
                    NotificationTypes.FOLLOW -> openUser(it.sender?.userId ?: return@NotificationAdapter)
                    NotificationTypes.RATE_PICTURE -> FullPhotoActivity.start(context, it.objectId?: return@NotificationAdapter)
                    NotificationTypes.RATE_POST -> openPost(it.objectId ?: return@NotificationAdapter)
                    NotificationTypes.TAGGED -> {
                        if (it.mediaPostType == "performance") {
                            openPost(it.objectId ?: return@NotificationAdapter)
                        }  else {
                           FullPhotoActivity.start(context, it.objectId?: return@NotificationAdapter)
                        }
                    }
                    NotificationTypes.COMMENT_ON_PICTURE -> FullPhotoActivity.start(context, it.objectId?: return@NotificationAdapter)
                    NotificationTypes.COMMENT_ON_POST -> openPost(it.objectId ?: return@NotificationAdapter)
                    NotificationTypes.COMMENT_ON_COMMENTED_POST -> openPost(it.objectId ?: return@NotificationAdapter)
                    NotificationTypes.COMMENT_ON_COMMENTED_PICTURE -> FullPhotoActivity.start(context, it.objectId?: return@NotificationAdapter)
                    else -> {}
                }
            }, {})
            rv_messages.adapter = adapter
            rv_messages.addItemDecoration(itemDecorator)
            // Requests the first page with the current token, which is null unless a page was
            // already received.
            presenter.getNotificationsList(true, continuationToken)
            swipe_refresh.setColorSchemeResources(R.color.blue)
            swipe_refresh.setOnRefreshListener {
                continuationToken = null
                // The token is reset before reloading, so the refreshed list restarts from the
                // first page.
                presenter.getNotificationsList(true, continuationToken)
            }
            back.setOnClickListener { activity?.onBackPressed() }
            // Load the next page once the list is scrolled to the bottom
            nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
                if (v?.canScrollVertically(1) == false) {
                    // canScrollVertically(1) is false once nothing is left below, so a next page
                    // is requested only at the bottom and only while a token exists.
                    if (continuationToken != null) {
                        presenter.getNotificationsList(false, continuationToken)
                    }
                }
            })
        }
    }

}
