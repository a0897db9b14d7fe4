/*
 * Signs a user in through one of two api calls, chosen by the form of the username, and passes the
 * resulting user or error back to the view.
 */
package com.bratalia.music.ui.activity.login

import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.Error
import com.bratalia.music.model.User
import kotlinx.coroutines.launch

class LoginPresenter(view: LoginView) : BasePresenter<LoginView>(view) {
    fun login(username: String, password: String) {
        // Any input containing @ goes to the email call. Both callbacks use view?., so a result is
        // dropped when view is null.
        if (username.contains("@")) {
            scope.launch {
                api.authUserEmail(username, password, { user: User -> view?.onLogin(user) }, { error: Error -> view?.onError(error) })
            }
        } else {
            scope.launch {
                api.authUser(username, password, { user: User -> view?.onLogin(user) }, { error: Error -> view?.onError(error) })
            }
        }
    }

}
