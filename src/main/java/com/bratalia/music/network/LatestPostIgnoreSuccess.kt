package com.bratalia.music.network

import com.bratalia.music.model.latest_post.LatestPostResponse

/**
 * Stateless singleton, so one instance can serve every latest-post call.
 */
object LatestPostIgnoreSuccess : (LatestPostResponse) -> Unit {
    override fun invoke(it: LatestPostResponse) {
        // The response is intentionally ignored.
    }
}
