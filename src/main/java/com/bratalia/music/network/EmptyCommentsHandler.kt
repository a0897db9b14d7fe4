package com.bratalia.music.network

import com.bratalia.music.model.comments.CommentsResponse

// Success callback that ignores the response
private object EmptyCommentsHandler : (CommentsResponse) -> Unit {
    /**
     * Holds no state, so one shared instance can serve every call.
     */
    override fun invoke(it: CommentsResponse) { }
}
