/*
 * Callbacks a chat screen implements so its presenter can deliver a loaded thread, a single new
 * message, and finished video or audio uploads, each upload paired with a uuid string.
 */
package com.bratalia.music.ui.fragment.chatRoom

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.chatThread.ChatThreadResponse
import com.bratalia.music.model.chatThread.Message
import java.io.File

interface ChatView: PresenterDetachInterface, BasePresenterView {
    fun onGetList(response: ChatThreadResponse)
    fun addMessage(message: Message)
    /**
     * The video result arrives with the picked FileData, while the audio result arrives with a
     * plain File.
     */
    fun uploadVideoGenerateSuccess(videoResponse: UploadVideoResponse, fileData: FileData, uuid: String)
    fun uploadAudioGenerateSuccess(videoResponse: UploadVideoResponse, uuid: String, file: File)
}
