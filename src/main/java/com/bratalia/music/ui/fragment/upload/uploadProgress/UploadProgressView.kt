/*
 * Declares the success callbacks that UploadProgressPresenter calls after its requests: the video
 * upload reply, the post and album messages, and the photo upload reply.
 */
package com.bratalia.music.ui.fragment.upload.uploadProgress

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.PhotoUploadResponse
import com.bratalia.music.model.UploadVideoResponse

interface UploadProgressView : PresenterDetachInterface,
    BasePresenterView {
    fun uploadGenerateSuccess(response: UploadVideoResponse)
    fun postSuccess(message: String)
    fun onUpdateAlbum(message: String)
    fun onPhotoUpload(response: PhotoUploadResponse)
}
