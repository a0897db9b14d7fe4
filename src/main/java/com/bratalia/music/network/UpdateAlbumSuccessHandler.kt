package com.bratalia.music.network

/**
 * Handle  success when updating an album
 */
internal class UpdateAlbumSuccessHandler(private val onSuccess: (String) -> Unit) :
    (String) -> Unit {
    /**
     * Passes the raw response string straight to onSuccess, no parsing.
     */
    override fun invoke(it: String) {
        onSuccess(it)
    }
}
