/*
 * Checks a username and email with the API inside the presenter's coroutine scope and forwards the
 * reply to the view.
 */
package com.bratalia.music.ui.fragment.registrationAccountFan

import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.Error
import kotlinx.coroutines.launch

class RegistrationAccountFanPresenter(view: RegistrationAccountFanView?) : BasePresenter<RegistrationAccountFanView?>(view) {
    fun checkUser(username: String, email: String) {
        scope.launch {
            // Empty values are sent as a single space
            api.checkUser(
                if(username.isEmpty()) " " else username,
                if(email.isEmpty()) " " else email,
                { result: String -> view?.onSuccessCheck(result) },
                { error: Error -> view?.onSuccessCheck(error.message) }
            )
        }
    }
}
