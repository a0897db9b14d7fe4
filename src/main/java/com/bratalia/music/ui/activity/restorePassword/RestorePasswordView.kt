/*
 * Reset-password screen contract: inherited error and detach hooks plus a success callback
 * carrying a message.
 */
package com.bratalia.music.ui.activity.restorePassword

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface

interface RestorePasswordView : PresenterDetachInterface, BasePresenterView {
    fun onSuccess(message: String)
}
