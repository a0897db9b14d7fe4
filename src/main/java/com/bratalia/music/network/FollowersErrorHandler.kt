/*
 * Forwards each followers error unchanged to the wrapped callback and holds no flag.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

private class FollowersErrorHandler(
    private val onError: (Error) -> Unit
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
    }
}
