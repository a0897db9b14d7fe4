/*
 * Forwards each Error unchanged to the wrapped onError callback.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

class ListError(private val onError: (Error) -> Unit) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
