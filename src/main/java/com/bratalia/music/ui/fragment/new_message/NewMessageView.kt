/*
 * Callback the presenter uses to deliver search results; failures go through the inherited
 * onError.
 */
package com.bratalia.music.ui.fragment.new_message

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.message_list.User

interface NewMessageView : PresenterDetachInterface, BasePresenterView {

    fun onFindUsersSuccess(users: List<User>)

}
