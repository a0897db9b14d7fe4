package com.bratalia.music.network

import com.bratalia.music.model.follower.FollowersResponse

/**
 * Stateless singleton, so one instance can serve every followers-list call.
 */
object FollowersListIgnoreSuccess : (FollowersResponse) -> Unit {
    override fun invoke(it: FollowersResponse) {
        // The response is intentionally ignored.
    }
}
