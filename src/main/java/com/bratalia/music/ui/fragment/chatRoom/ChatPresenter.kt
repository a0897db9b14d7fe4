/*
 * Presenter for a chat thread. Each method launches one call in the presenter scope, returns
 * results through ChatView or a callback, and routes every failure to view.onError. Audio and
 * video uploads first ask the API for a slot and hand the reply to the view with the file and
 * uuid. The storage overload of uploadFile writes the bytes and reports fileName.
 */
package com.bratalia.music.ui.fragment.chatRoom

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.PhotoUploadResponse
import com.bratalia.music.ui.fragment.upload.uploadProgress.uploadToStorage
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class ChatPresenter(view: ChatView) : BasePresenter<ChatView>(view) {

    fun getList(threadId: String?, continuationToken: String? = null) {
        // Without a thread id nothing is requested, and the view gets no callback.
        threadId ?: return
        scope.launch {
            api.getChatThread(threadId, continuationToken, { view?.onGetList(it) }, { view?.onError(it) })
        }
    }

    /**
     * Puts the file into storage at url, signed with sasToken, then hands fileName to callback.
     */
    fun uploadFile(fileName: String, url: String, sasToken: String, file: File, fileType: String, callback: (String) -> Unit) {
        scope.launch {
            uploadToStorage(url, sasToken, file, { callback(fileName) }, { view?.onError(it) })
        }
    }

    /**
     * Asks for an audio upload slot; uuid ties the reply to the pending message.
     */
    fun uploadFile(uuid: String, file: File) {
        // Credentials are read once here, before the coroutine starts.
        val authCred = PaperIO.authCred
        scope.launch {
            api.uploadAudio(
                authCred.username,
                authCred.loginToken,
                authCred.uuid,
                onSuccess = { view?.uploadAudioGenerateSuccess(it, uuid, file) },
                onError = { view?.onError(it) }
            )
        }
    }

    fun uploadVideo(file: FileData, uuid: String) {
        val authCred = PaperIO.authCred
        scope.launch {
            api.uploadVideo(
                authCred.username,
                authCred.loginToken,
                authCred.uuid,
                onSuccess = { view?.uploadVideoGenerateSuccess(it, file, uuid) },
                onError = { view?.onError(it) }
            )
        }
    }

    /**
     * If MediaType.parse cannot read the mime type, it returns null and the body is sent without a
     * content type.
     */
    fun uploadPhoto(file: FileData, onSuccess: (PhotoUploadResponse) -> Unit) {
        scope.launch {
            api.uploadPhoto(
                RequestBody.create(MediaType.parse(file.mimeType), file.file),
                { onSuccess(it) },
                { view?.onError(it) }
            )
        }
    }
}
