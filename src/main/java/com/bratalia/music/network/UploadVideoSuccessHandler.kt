/*
 * Hands the UploadVideoResponse unchanged to the onSuccess callback it was built with.
 */
package com.bratalia.music.network

import com.bratalia.music.model.UploadVideoResponse

internal class UploadVideoSuccessHandler(private val onSuccess: (UploadVideoResponse) -> Unit) :
    (UploadVideoResponse) -> Unit {
    override fun invoke(it: UploadVideoResponse) {
        onSuccess(it)
    }
}
