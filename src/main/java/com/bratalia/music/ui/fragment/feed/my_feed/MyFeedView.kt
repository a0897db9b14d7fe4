/*
 * Contract MyFeedPresenter is built with: onGetList delivers a FollowersResponse, while error and
 * detach handling come from the inherited interfaces.
 */
package com.bratalia.music.ui.fragment.feed.my_feed

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.follower.FollowersResponse

interface MyFeedView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(listResponse: FollowersResponse)
}
