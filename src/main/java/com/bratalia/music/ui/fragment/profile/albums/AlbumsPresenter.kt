/*
 * Starts album list requests for AlbumsView and passes each result or error back to it.
 */
package com.bratalia.music.ui.fragment.profile.albums

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class AlbumsPresenter(view: AlbumsView) :
    BasePresenter<AlbumsView>(view) {
    fun getList(username: String?, userId: String?, uuid: String?, token: String?,
        continuation: String?
    ) {
        scope.launch {
            api.albumList(userId, uuid, token, username, continuation,
                {
                 // The safe call drops the result when no view is attached.
                 view?.onGetList(it)
                }, {
                 view?.onError(it)
                })
        }
    }
}
