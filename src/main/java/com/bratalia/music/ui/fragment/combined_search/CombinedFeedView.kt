/*
 * Contract the combined feed fragment implements, adding a callback for a loaded followers list to
 * the two base view interfaces.
 */
package com.bratalia.music.ui.fragment.combined_search

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.follower.FollowersResponse

interface CombinedFeedView: PresenterDetachInterface, BasePresenterView {
    fun onGetList(listResponse: FollowersResponse)
}
