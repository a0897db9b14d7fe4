/*
 * Passes each followers response straight to the wrapped callback, adding no state or checks.
 */
package com.bratalia.music.network

import com.bratalia.music.model.follower.FollowersResponse

private class FollowersSuccessHandler(
    private val onSuccess: (FollowersResponse) -> Unit
) : (FollowersResponse) -> Unit {
    override fun invoke(it: FollowersResponse) {
        onSuccess(it)
    }
}
