/*
 * Declares the callbacks NotificationPresenter uses to deliver a notifications page or a user
 * record; its error callback is inherited.
 */
package com.bratalia.music.ui.fragment.notification

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.notification.NotificationResponse
import com.bratalia.music.model.user_info.UserResponse

interface NotificationView : PresenterDetachInterface, BasePresenterView {
    /**
     * needClear carries the needUpdate flag given to getNotificationsList, unchanged.
     */
    fun onGetNotificationsList(needClear : Boolean, response: NotificationResponse)
    fun onGetUser(response: UserResponse)
}
