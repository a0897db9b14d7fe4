/*
 * Forwards each Error unchanged to the wrapped onError callback, adding nothing.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

private class RegisterOnError(
    private val onError: (Error) -> Unit
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError.invoke(it)
    }
}
