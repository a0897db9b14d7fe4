/*
 * Runs a user search through the base presenter's api in its coroutine scope.
 */
package com.bratalia.music.ui.fragment.upload.videoName

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class NameVideoPresenter(view: NameVideoView) : BasePresenter<NameVideoView>(view) {
    fun getUsers(text: String) {
        scope.launch {
            // Because view is nullable, a result that arrives after detach reaches no one.
            api.searchUser(text,
            { users ->
                view?.onFindUsersSuccess(users)
            },
            { error ->
                view?.onError(error)
            })
        }
    }
}
