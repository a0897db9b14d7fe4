/*
 * Forwards each Error from sending the device token to onError unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class SendFcmTokenErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
