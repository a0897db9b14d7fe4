/*
 * Presenter for the home feed. Each method launches one API call in the presenter scope and
 * forwards the result or the error to HomeView; view?. calls nothing while the view is null.
 */
package com.bratalia.music.ui.fragment.home

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class HomePresenter(view: HomeView) : BasePresenter<HomeView>(view) {

    fun getUserInfo(username: String?, uuid: String?, token: String?, userId: String) {
        scope.launch {
            // api.getUserInfo takes uuid before token, unlike the argument order of the chat
            // upload calls.
            api.getUserInfo(
                    username,
                    uuid,
                    token,
                    userId,
                    onSuccess = { view?.onGetUser(it) },
                    onError = { view?.onError(it) },
            )
        }
    }

    fun getUnreadMessages() {
        scope.launch {
            api.getUnreadMessages(
                    onSuccess = { view?.onGetUnreadMessagesSuccess(it) },
                    onError = { view?.onError(it) },
            )
        }
    }

    /**
     * clear is passed back with the result, so the view can choose between replacing and appending
     * the list.
     */
    fun getFeedsList(clear: Boolean, continuationToken: String?) {
        scope.launch {
            api.getFeeds(
                    continuationToken,
                    onSuccess = { view?.onGetList(clear, it) },
                    onError = { view?.onError(it) },
            )
        }
    }

    fun getLatestFeedsList(clear: Boolean, continuationToken: String?) {
        scope.launch {
            api.getLatestPost(
                    continuationToken,
                    onSuccess = { view?.onGetLatestList(clear, it) },
                    onError = { view?.onError(it) },
            )
        }
    }
}
