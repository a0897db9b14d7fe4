/*
 * Fetches a user's profile on the presenter's coroutine scope and passes only its user object to
 * the view. A response without a user leads to no callback, and errors go to onError, but only
 * while a view is attached.
 */
package com.bratalia.music.ui.fragment.profile.bio

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class BioPresenter(view: BioView) : BasePresenter<BioView>(view) {

    fun getUserInfo(username: String?, uuid: String?, token: String?, userId: String) {
        scope.launch {
            api.getUserInfo(
                    username,
                    uuid,
                    token,
                    userId,
                    onSuccess = { response -> response.user?.let { view?.onGetUser(it) } },
                    onError = { view?.onError(it) },
            )
        }
    }
}
