/*
 * Forwards each String result unchanged to the wrapped onSuccess callback.
 */
package com.bratalia.music.network

private class PostVideoOnSuccess(private val onSuccess: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        onSuccess.invoke(it)
    }
}
