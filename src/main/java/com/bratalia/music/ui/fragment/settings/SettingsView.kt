/*
 * Contract the settings presenter calls: onGetUser delivers the user, plus the inherited base-view
 * and detach callbacks.
 */
package com.bratalia.music.ui.fragment.settings

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.User

interface SettingsView : PresenterDetachInterface, BasePresenterView {

    fun onGetUser(user: User)
}
