/*
 * Adapts an error callback into a class that forwards each error unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

private class ChatThreadErrorHandler(
    private val onError: (Error) -> Unit
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
