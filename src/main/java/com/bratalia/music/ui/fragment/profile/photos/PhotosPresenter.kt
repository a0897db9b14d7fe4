/*
 * Runs the photo list request in the presenter's coroutine scope. It passes the user, credentials
 * and token through, and sends success to onGetList and failure to onError. Nothing is called when
 * the view is null.
 */
package com.bratalia.music.ui.fragment.profile.photos

import com.bratalia.music.base.mvp.BasePresenter

import kotlinx.coroutines.launch

class PhotosPresenter(view: PhotosView) : BasePresenter<PhotosView>(view) {

    fun getList(
        username: String?,
        userId: String,
        uuid: String?,
        token: String?,
        continuationToken: String?,
    ) {
        scope.launch {
            api.photosList(
                username,
                {
                    view?.onGetList(it)
                },
                {
                    view?.onError(it)
                },
                userId,
                uuid,
                token,
                continuationToken,
            )
        }
    }
}
