/*
 * Passes the UploadProfilePhotoResponse unchanged to the onSuccess callback it was built with.
 */
package com.bratalia.music.network

import com.bratalia.music.model.UploadProfilePhotoResponse

internal class UploadProfilePhotoSuccessHandler(private val onSuccess: (UploadProfilePhotoResponse) -> Unit) :
    (UploadProfilePhotoResponse) -> Unit {
    override fun invoke(it: UploadProfilePhotoResponse) {
        onSuccess(it)
    }
}
