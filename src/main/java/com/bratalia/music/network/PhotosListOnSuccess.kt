/*
 * Forwards each PhotosResponse unchanged to the wrapped onSuccess callback, adding no handling of
 * its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.PhotosResponse

private class PhotosListOnSuccess(private val onSuccess: (PhotosResponse) -> Unit) : (PhotosResponse) -> Unit {
    override fun invoke(it: PhotosResponse) {
        onSuccess.invoke(it)
    }
}
