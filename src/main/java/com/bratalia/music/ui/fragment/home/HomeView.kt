/*
 * Declares the callbacks that a home screen presenter sends to its view: pages of the feed and of
 * the latest posts, the user's data and the unread messages. It also takes on the detach and base
 * presenter contracts.
 */
package com.bratalia.music.ui.fragment.home

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.UnreadResponse
import com.bratalia.music.model.feeds.FeedsResponse
import com.bratalia.music.model.latest_post.LatestPostResponse
import com.bratalia.music.model.user_info.UserResponse

interface HomeView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(clear: Boolean, listResponse: FeedsResponse)
    fun onGetLatestList(clear: Boolean, response: LatestPostResponse)
    fun onGetUser(response: UserResponse)
    fun onGetUnreadMessagesSuccess(response: UnreadResponse)
}
