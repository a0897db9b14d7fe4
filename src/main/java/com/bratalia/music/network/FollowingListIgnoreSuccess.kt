package com.bratalia.music.network

import com.bratalia.music.model.follower.FollowersResponse

/**
 * Stateless singleton, so one instance can serve every following-list call.
 */
object FollowingListIgnoreSuccess : (FollowersResponse) -> Unit {
    override fun invoke(it: FollowersResponse) {
        // The response is intentionally ignored.
    }
}
