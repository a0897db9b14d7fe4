/*
 * Forwards each PhotoInfoResponse unchanged to the wrapped onSuccess callback, adding no handling
 * of its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.photoItem.PhotoInfoResponse

private class GetPhotoInfoOnSuccess(private val onSuccess: (PhotoInfoResponse) -> Unit) : (PhotoInfoResponse) -> Unit {
    override fun invoke(it: PhotoInfoResponse) {
        onSuccess.invoke(it)
    }
}
