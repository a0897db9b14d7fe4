/*
 * Runs each user search in a coroutine on the base scope. It forwards the found list, or an Error,
 * to the view if one is still set.
 */
package com.bratalia.music.ui.fragment.new_message

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class NewMessagePresenter(view: NewMessageView) : BasePresenter<NewMessageView>(view) {

    fun getUsers(text: String) {
        scope.launch {
            api.searchUser(text, {
                view?.onFindUsersSuccess(it)
            }) {
                view?.onError(it)
            }
        }
    }
}
