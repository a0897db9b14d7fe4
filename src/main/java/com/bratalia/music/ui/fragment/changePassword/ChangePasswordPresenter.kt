/*
 * Runs the password change in a coroutine using the stored credentials, then reports the API
 * result or its error back to the attached view.
 */
package com.bratalia.music.ui.fragment.changePassword

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class ChangePasswordPresenter(view: ChangePasswordView) : BasePresenter<ChangePasswordView>(view) {

    fun changePassword(current: String, newPass: String) {
        scope.launch {
            val authCred = PaperIO.authCred
            api.changePassword(authCred.username, authCred.uuid, authCred.loginToken, current, newPass, {
                // If the view is null by then, the result is dropped.
                view?.onChangePassword(it)
            }, {
                view?.onError(it)
            })
        }
    }
}
