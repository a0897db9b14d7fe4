package com.bratalia.music.model.chatThread

import com.google.gson.annotations.SerializedName

/**
 * The results list may be null, so check it.
 */
data class ChatThreadResponse(

	@field:SerializedName("results")
	val results: List<ResultsItem>? = null,

	@field:SerializedName("continuationToken")
	val continuationToken: String? = null
)
