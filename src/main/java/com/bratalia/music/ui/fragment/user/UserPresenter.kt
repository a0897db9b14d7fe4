/*
 * Turns user-screen actions into network calls. Each public method launches a coroutine on the
 * inherited scope, calls the matching api method, and sends the outcome to the attached UserView
 * through success or error callbacks. The calls share no state beyond scope, api and view, and
 * need no set order.
 */
package com.bratalia.music.ui.fragment.user

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class UserPresenter(view: UserView) : BasePresenter<UserView>(view) {


    fun getUserInfo(
            username: String?, uuid: String?, token: String?, userId: String
    ) {

        // The launch returns at once, so the caller is never blocked; results arrive later through
        // the callbacks.
        scope.launch {
            // The safe call on view means that a result arriving while no view is attached is
            // dropped, not delivered.
            api.getUserInfo(
                    username,
                    uuid,
                    token,
                    userId,
                    onSuccess = { view?.onGetUser(it) },
                    onError = { view?.onError(it) },
            )
        }
    }


    fun followToUser(
            userId: String
    ) {

        scope.launch {
            api.followToUser(
                    userId,
                    onSuccess = { view?.onFollowUser(it) },
                    onError = { view?.onError(it) },
            )
        }
    }

    fun blockUser(
            userId: String
    ) {

        scope.launch {
            api.blockUser(
                    userId,
                    onSuccess = { view?.onBlockSuccess(it) },
                    onError = { view?.onError(it) },
            )
        }
    }

    fun unBlockUser(
            userId: String
    ) {

        scope.launch {
            api.unBlockUser(
                    userId,
                    onSuccess = { view?.onUnBlockSuccess(it) },
                    onError = { view?.onError(it) },
            )
        }
    }

    fun getFollowingList(
            username: String?,
            userId: String?,
            uuid: String?,
            token: String?,
    ) {

        scope.launch {
            // userId is passed second here, while getUserInfo passes it last; a success goes to
            // onGetFollowerList.
            api.getFollowingList(
                    username,
                    userId,
                    uuid,
                    token,
                    onSuccess = { view?.onGetFollowerList(it) },
                    onError = { view?.onError(it) },
            )
        }
    }


    fun addUserToHistory(
            userId: String?,
    ) {

        scope.launch {
            // userId may be null and is passed on unchanged; errors reach the same onError as
            // every other call.
            api.addUserToHistory(
                    userId,
                    onSuccess = { view?.onAddUserToHistorySuccess(it) },
                    onError = { view?.onError(it) },
            )
        }
    }
}
