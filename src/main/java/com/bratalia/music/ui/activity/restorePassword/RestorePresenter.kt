/*
 * Sends a password-reset request for an email in the inherited coroutine scope and forwards the
 * returned message or error to the view.
 */
package com.bratalia.music.ui.activity.restorePassword

import android.util.Log
import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class RestorePresenter(view: RestorePasswordView) : BasePresenter<RestorePasswordView>(view) {

    fun forgot(email: String) {
        scope.launch {
            api.forgotPassword(email, {
                view?.onSuccess(it)
                // The same message shown to the user is logged under the forgot tag.
                Log.d("forgot", it)
            }, {
                view?.onError(it)
            })

        }
    }
}
