/*
 * Registration screen contract: inherited error and detach hooks plus a callback receiving the
 * registered user.
 */
package com.bratalia.music.ui.activity.registration

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.User

interface RegistrationView:PresenterDetachInterface, BasePresenterView{
    fun onSuccessRegister(user: User)
}
