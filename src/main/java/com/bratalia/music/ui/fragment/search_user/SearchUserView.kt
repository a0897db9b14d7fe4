/*
 * Contract the search fragment implements: a followers-list callback plus the base view and
 * presenter-detach roles.
 */
package com.bratalia.music.ui.fragment.search_user

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.follower.FollowersResponse

interface SearchUserView : PresenterDetachInterface, BasePresenterView{
    fun onGetList(listResponse : FollowersResponse)
}
