/*
 * Runs the upload screen's network calls in coroutines launched on the base presenter's scope and
 * sends each outcome back to UploadProgressView. Most calls go through api with success and error
 * callbacks, while file bytes go straight to storage through uploadToStorage, a blocking OkHttp
 * PUT. Every error ends up in view.onError. All view calls are null-safe, so a reply that arrives
 * while no view is attached is dropped.
 */
package com.bratalia.music.ui.fragment.upload.uploadProgress

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.Error
import com.bratalia.music.model.requests.CreateAlbumRequest
import com.bratalia.music.model.uploadpost.UploadRequest
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData

import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File

/**
 * A single client is shared by all storage uploads, so they reuse its connections and thread
 * pools.
 */
private val storageClient = OkHttpClient()

/**
 * PUTs the file to the storage url handed out by an upload reply, signed with its sasToken.
 */
fun uploadToStorage(url: String, sasToken: String, file: File, onSuccess: () -> Unit, onError: (Error) -> Unit) {
    try {
        // The sasToken is appended unchanged as the query string, so it must already be
        // URL-encoded and must not start with '?'; for example, url .../a.mp3 with token
        // sv=1&sig=x gives .../a.mp3?sv=1&sig=x.
        val request = Request.Builder().url("$url?$sasToken")
            .header("x-ms-blob-type", "BlockBlob")
            .put(RequestBody.create(null, file))
            .build()
        // execute() blocks the calling thread until the reply arrives, and use closes the response
        // on both branches.
        storageClient.newCall(request).execute().use {
            // Any status outside 2xx is passed on with its HTTP message and code.
            if (it.isSuccessful) onSuccess() else onError(Error(it.message(), it.code()))
        }
    } catch (e: Exception) {
        // Network and I/O exceptions map to code -1, with an empty message when the exception has
        // none.
        onError(Error(e.message ?: "", -1))
    }
}

class UploadProgressPresenter constructor(view: UploadProgressView) : BasePresenter<UploadProgressView>(view) {
    fun uploadVideo() {
        val authCred = PaperIO.authCred
        // The fourth parameter of uploadVideo keeps its default value.
        scope.launch {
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

    /**
     * Only failures reach the view; on success the caller's own onSuccess runs instead.
     */
    fun uploadFile(url: String, sasToken: String, file: File, onSuccess: () -> Unit) {
        scope.launch {
            uploadToStorage(url, sasToken, file, onSuccess) { view?.onError(it) }
        }
    }

    fun uploadPhoto(file: FileData) {
        scope.launch {
            // If mimeType cannot be parsed, MediaType.parse returns null and the photo is sent
            // without a content type.
            api.uploadPhoto(
                RequestBody.create(MediaType.parse(file.mimeType), file.file),
                {
                    view?.onPhotoUpload(it)
                },
                {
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

    fun createAlbum(request: CreateAlbumRequest) {
        scope.launch {
            api.createAlbum(
                request,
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
