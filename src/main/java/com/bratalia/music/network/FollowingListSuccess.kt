/*
 * Passes each FollowersResponse unchanged to the wrapped onSuccess callback, adding no handling of
 * its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.follower.FollowersResponse

class FollowingListSuccess (private val onSuccess: (FollowersResponse) -> Unit) : (FollowersResponse) -> Unit {
    override fun invoke(it: FollowersResponse) {
        onSuccess(it)
    }
}
