/*
 * One page of follower results read from JSON, with continuationToken kept exactly as the server
 * sent it.
 */
package com.bratalia.music.model.follower

import com.google.gson.annotations.SerializedName

/**
 * results is null, not an empty list, when the key is absent.
 */
data class FollowersResponse(

        @field:SerializedName("results")
        val results: List<ResultsItem>? = null,

        @field:SerializedName("continuationToken")
        val continuationToken: String? = null
)
