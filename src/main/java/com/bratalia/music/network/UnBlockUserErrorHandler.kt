package com.bratalia.music.network

import com.bratalia.music.model.Error

/**
 * handle error for unblocking a user
 */
internal class UnBlockUserErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    /**
     * Passes the Error straight to onError with no mapping applied.
     */
    override fun invoke(it: Error) {
        onError(it)
    }
}
