/*
 * Relays each Error from the user update to onError unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class UpdateUserErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
