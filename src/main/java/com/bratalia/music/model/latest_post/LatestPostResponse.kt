package com.bratalia.music.model.latest_post

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.feeds.MediaPost

/**
 * The list and each of its entries may be null, so callers must check both.
 */
data class LatestPostResponse(

    @field:SerializedName("results")
    val results: List<MediaPost?>? = null,

    @field:SerializedName("continuationToken")
    val continuationToken: String? = null
)
