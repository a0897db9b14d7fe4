package com.bratalia.music.network

import com.bratalia.music.model.feeds.FeedsResponse

// Success callback that ignores the response
private object EmptyFeedsHandler : (FeedsResponse) -> Unit {
    /**
     * Holds no state, so every caller can share this object.
     */
    override fun invoke(it: FeedsResponse) { }
}
