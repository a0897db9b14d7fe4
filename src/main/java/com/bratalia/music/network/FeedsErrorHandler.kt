/*
 * Forwards each feeds error unchanged; unlike FeedsRequestErrorHandler, it touches no flag.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

private class FeedsErrorHandler(
    private val onError: (Error) -> Unit
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
