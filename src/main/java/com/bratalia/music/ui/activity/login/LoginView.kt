/*
 * Receives the signed-in user from LoginPresenter once authentication succeeds.
 */
package com.bratalia.music.ui.activity.login

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.User

interface LoginView: PresenterDetachInterface, BasePresenterView {

    fun onLogin(user: User)

}
