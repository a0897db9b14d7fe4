/*
 * Runs the followers and following requests in the presenter's coroutine scope and forwards each
 * result or error to the view. needClear passes through unchanged, and a null view skips the
 * callback.
 */
package com.bratalia.music.ui.fragment.followers

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class FollowersPresenter(view: FollowersView) : BasePresenter<FollowersView>(view) {
    fun getFollowersList(needClear: Boolean, userId: String, continuationToken: String?) {
        scope.launch {
            api.getFollowersList(userId, continuationToken, { view?.onGetList(needClear, it) }, {
                view?.onError(it)
            })
        }
    }

    fun getFollowingList(needClear: Boolean, userId: String, continuationToken: String?) {
        scope.launch {
            api.getFollowingList(userId, continuationToken, { view?.onGetList(needClear, it) }, {
                view?.onError(it)
            })
        }
    }
}
