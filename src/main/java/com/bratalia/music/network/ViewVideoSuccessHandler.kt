/*
 * Passes the reply string unchanged to the onSuccess callback.
 */
package com.bratalia.music.network

internal class ViewVideoSuccessHandler(private val onSuccess: (String) -> Unit) :
    (String) -> Unit {
    override fun invoke(it: String) {
        onSuccess(it)
    }
}
