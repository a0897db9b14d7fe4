/*
 * Hands the PhotoUploadResponse unchanged to the onSuccess callback it was built with.
 */
package com.bratalia.music.network

import com.bratalia.music.model.PhotoUploadResponse

internal class UploadPhotoSuccessHandler(private val onSuccess: (PhotoUploadResponse) -> Unit) :
    (PhotoUploadResponse) -> Unit {
    override fun invoke(it: PhotoUploadResponse) {
        onSuccess(it)
    }
}
