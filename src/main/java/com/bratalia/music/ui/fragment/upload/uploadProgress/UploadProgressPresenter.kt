package com.bratalia.music.ui.fragment.upload.uploadProgress

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.requests.CreateAlbumRequest
import com.bratalia.music.model.uploadpost.UploadRequest

import kotlinx.coroutines.launch

class UploadProgressPresenter constructor(videoView: UploadProgressView) : BasePresenter<UploadProgressView>(videoView) {
    fun uploadVideo() {
        // Credentials are read once, before the coroutine starts, so the request uses the values
        // current at the time of the call.
        val authCred = PaperIO.authCred
        // The fourth parameter of uploadVideo keeps its default value.
        scope.launch {
            // Results go through view?, so a success or error that arrives after the view is
            // cleared is dropped rather than delivered.
            api.uploadVideo(
                authCred.username,
                authCred.loginToken,
                authCred.uuid,
                onSuccess = {
                    view?.uploadGenerateSuccess(it)
                },
                onError = {
                    view?.onError(it)
                }
            )
        }
    }

    fun postVideo(upload: UploadRequest) {
        scope.launch {
            api.postVideo(
                upload,
                {
                    view?.postSuccess(it)
                },
                {
                    view?.onError(it)
                }
            )
        }
    }

    fun createAlbum(resp: CreateAlbumRequest) {
        scope.launch {
            api.createAlbum(
                resp,
                {
                    view?.onUpdateAlbum(it)
                },
                {
                    view?.onError(it)
                }
            )
        }
    }

}
