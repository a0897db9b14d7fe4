/*
 * Pairs a list of ResultsItem values with a continuationToken string; each is null when its key is
 * absent.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class Feed(

    @field:SerializedName("results")
    val results: List<ResultsItem>? = null,

    @field:SerializedName("continuationToken")
    val continuationToken: String? = null
)
