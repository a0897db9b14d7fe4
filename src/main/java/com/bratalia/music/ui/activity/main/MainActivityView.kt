/*
 * Callbacks that receive the main screen's message list, notification list and user data.
 */
package com.bratalia.music.ui.activity.main

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.User
import com.bratalia.music.model.message_list.MessageListResponse
import com.bratalia.music.model.notification.NotificationResponse
import com.bratalia.music.model.user_info.UserResponse

interface MainActivityView : PresenterDetachInterface, BasePresenterView {

    fun onGetMessageList(messageList: MessageListResponse)
    fun onGetNotificationsList(notifications: NotificationResponse)
    /**
     * Unlike onGetUser, which takes the raw UserResponse, this receives a User plus an update
     * flag.
     */
    fun onSuccessUser(user: User, update: Boolean)
    fun onGetUser(response: UserResponse)

}
