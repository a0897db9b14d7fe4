/*
 * Passes each LatestPostResponse unchanged to the wrapped onSuccess callback, adding no handling
 * of its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.latest_post.LatestPostResponse

class LatestPostSuccess (private val onSuccess: (LatestPostResponse) -> Unit) : (LatestPostResponse) -> Unit {
    override fun invoke(it: LatestPostResponse) {
        onSuccess(it)
    }
}
