/*
 * Declares the callback that RegistrationAccountFanPresenter uses to deliver both check results
 * and error messages.
 */
package com.bratalia.music.ui.fragment.registrationAccountFan

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface

interface RegistrationAccountFanView : PresenterDetachInterface, BasePresenterView {
    fun onSuccessCheck(result: String)
}
