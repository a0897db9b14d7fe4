package com.bratalia.music.model.latest_post

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.feeds.MediaPost

/**
 * The list may be null, so callers must check it.
 */
data class LatestPostResponse(

    @field:SerializedName("results")
    val results: MutableList<MediaPost>? = null,

    @field:SerializedName("continuationToken")
    val continuationToken: String? = null
)
