/*
 * Fetches the album list with the stored credentials on the presenter's coroutine scope and passes
 * either the response or the error to the view.
 */
package com.bratalia.music.ui.fragment.upload.uploadPhoto

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class UploadPhotoPresenter(view: UploadPhotoView) : BasePresenter<UploadPhotoView>(view) {
    fun getList() {
        with(PaperIO.authCred) {
            scope.launch {
                api.albumList(
                    id, uuid, loginToken, username, null,
                    {
                        // Nothing is delivered when view is null.
                        view?.onGetList(it)
                    },
                    {
                        view?.onError(it)
                    }
                )
            }
        }
    }
}
