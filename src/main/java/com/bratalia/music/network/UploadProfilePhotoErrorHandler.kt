/*
 * Forwards each Error from the profile photo upload to onError unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class UploadProfilePhotoErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
