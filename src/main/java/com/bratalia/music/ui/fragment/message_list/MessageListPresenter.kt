/*
 * Fetches the message list in a coroutine on the base scope and passes the result or the error to
 * the view, but only while view is non-null.
 */
package com.bratalia.music.ui.fragment.message_list

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class MessageListPresenter(view: MessageListView) : BasePresenter<MessageListView>(view) {

    fun getMessagesList() {
        scope.launch {
            api.getMessageList(
                onSuccess = {
                    view?.onGetMessageList(it)
                },
                onError = {
                    view?.onError(it)
                }
            )
        }
    }
}
