/*
 * Forwards each PostResponse unchanged to the wrapped onSuccess callback, adding no handling of
 * its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.postItem.PostResponse

private class GetPostInfoOnSuccess(private val onSuccess: (PostResponse) -> Unit) : (PostResponse) -> Unit {
    override fun invoke(it: PostResponse) {
        onSuccess.invoke(it)
    }
}
