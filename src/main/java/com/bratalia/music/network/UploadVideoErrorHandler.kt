/*
 * Relays each Error from the video upload to onError unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class UploadVideoErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
