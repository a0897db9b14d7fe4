/*
 * Callbacks a user screen implements to receive results for user data, follower lists, history
 * additions, blocking, unblocking and following.
 */
package com.bratalia.music.ui.fragment.user

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.user_info.UserResponse

interface UserView : PresenterDetachInterface, BasePresenterView {
    fun onGetUser(response: UserResponse)
    fun onGetFollowerList(response: FollowersResponse)
    fun onAddUserToHistorySuccess(response: SuccessResponse)
    /**
     * Block, unblock and follow results arrive as plain strings rather than response models.
     */
    fun onBlockSuccess(result: String)
    fun onUnBlockSuccess(result: String)
    fun onFollowUser(result: String)
}
