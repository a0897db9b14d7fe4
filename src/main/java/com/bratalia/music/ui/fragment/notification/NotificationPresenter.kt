/*
 * Forwards notification and user-info requests to the api inside coroutines on the inherited
 * scope, passing each success or error callback result to the view.
 */
package com.bratalia.music.ui.fragment.notification

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class NotificationPresenter(view: NotificationView) : BasePresenter<NotificationView>(view) {

    fun getNotificationsList(needUpdate: Boolean, continuationToken: String?) {
        scope.launch {
            api.getNotifications(continuationToken, {
                // needUpdate reaches the view unchanged as its needClear flag; when view is null
                // the result is dropped.
                view?.onGetNotificationsList(needUpdate, it)
            }, {
                view?.onError(it)
            })
        }
    }

    fun getUserInfo(username: String?, uuid: String?, token: String?, userid: String) {
        scope.launch {
            api.getUserInfo(username, uuid, token, userid, {
                view?.onGetUser(it)
            }, {
                view?.onError(it)
            })
        }
    }
}
