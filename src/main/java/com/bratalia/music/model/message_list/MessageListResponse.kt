package com.bratalia.music.model.message_list

import com.google.gson.annotations.SerializedName

/**
 * The list may be null, so callers must check it.
 */
data class MessageListResponse(

    @field:SerializedName("results")
    val results: List<ChatResultsItem>? = null,

    @field:SerializedName("continuationToken")
    val continuationToken: String? = null
)
