/*
 * Wraps one page of rating results together with a continuationToken, both nullable.
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName

data class Ratings(

    @field:SerializedName("results")
    val results: List<ResultsItem>? = null,

    @field:SerializedName("continuationToken")
    val continuationToken: String? = null
)
