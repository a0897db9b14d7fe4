/*
 * Contract the followers screen implements so a loaded page can be delivered, with needClear
 * choosing replace or append.
 */
package com.bratalia.music.ui.fragment.followers

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.follower.FollowersResponse

interface FollowersView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(needClear: Boolean, listResponse: FollowersResponse)
}
