/*
 * The presenter calls onChangePassword on success; this view also inherits members from two base
 * interfaces.
 */
package com.bratalia.music.ui.fragment.changePassword

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface

interface ChangePasswordView : PresenterDetachInterface, BasePresenterView {
    fun onChangePassword(message: String)
}
