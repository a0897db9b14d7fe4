/*
 * Declares the callback through which a presenter reports a user-check result as plain text.
 */
package com.bratalia.music.ui.fragment.registrationAccount

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface

interface RegistrationAccountView : PresenterDetachInterface, BasePresenterView {
    fun onSuccessCheck(result: String)
}
