package com.bratalia.music.model.notification

import com.google.gson.annotations.SerializedName

/**
 * One page of results. The list may be null.
 */
data class NotificationResponse(

    @SerializedName("results")
    val results: List<ResultsItem>? = null,

    @SerializedName("continuationToken")
    val continuationToken: String? = null
)
