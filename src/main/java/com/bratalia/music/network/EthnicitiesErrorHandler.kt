/*
 * Forwards each error unchanged to the wrapped callback and holds no other state.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

private class EthnicitiesErrorHandler(
    private val onError: (Error) -> Unit
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
