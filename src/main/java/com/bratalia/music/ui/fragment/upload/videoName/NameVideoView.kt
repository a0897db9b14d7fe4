/*
 * Contract for the name-video screen: base view callbacks, presenter detach support, and receipt
 * of user search results.
 */
package com.bratalia.music.ui.fragment.upload.videoName

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.message_list.User

interface NameVideoView : PresenterDetachInterface, BasePresenterView{
    fun onFindUsersSuccess(users: List<User>)
}
