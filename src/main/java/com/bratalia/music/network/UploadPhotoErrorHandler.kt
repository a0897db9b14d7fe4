/*
 * Relays each Error from the photo upload to onError unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class UploadPhotoErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
