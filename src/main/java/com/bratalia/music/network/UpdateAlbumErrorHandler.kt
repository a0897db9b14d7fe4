package com.bratalia.music.network

import com.bratalia.music.model.Error

/**
 * handle error when updating an album
 */
internal class UpdateAlbumErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    /**
     * Passes the Error straight to onError with no mapping applied.
     */
    override fun invoke(it: Error) {
        onError(it)
    }
}
