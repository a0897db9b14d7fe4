/*
 * Hands the server's reply string unchanged to the onSuccess callback.
 */
package com.bratalia.music.network

internal class SendFcmTokenSuccessHandler(private val onSuccess: (String) -> Unit) :
    (String) -> Unit {
    override fun invoke(it: String) {
        onSuccess(it)
    }
}
