/*
 * Passes the UploadVideoResponse from an audio upload to onSuccess; the audio path reuses the same
 * response type as the video upload.
 */
package com.bratalia.music.network

import com.bratalia.music.model.UploadVideoResponse

internal class UploadAudioSuccessHandler(private val onSuccess: (UploadVideoResponse) -> Unit) :
    (UploadVideoResponse) -> Unit {
    override fun invoke(it: UploadVideoResponse) {
        onSuccess(it)
    }
}
