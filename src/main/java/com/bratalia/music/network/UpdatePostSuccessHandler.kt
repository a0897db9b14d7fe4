/*
 * Hands the reply string unchanged to the wrapped onSuccess callback.
 */
package com.bratalia.music.network

internal class UpdatePostSuccessHandler(private val onSuccess: (String) -> Unit) :
    (String) -> Unit {
    override fun invoke(it: String) {
        onSuccess(it)
    }
}
