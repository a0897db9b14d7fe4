/*
 * Gson model of a history reply: its entries and a continuation token, each null if absent.
 */
package com.bratalia.music.model.history

import com.google.gson.annotations.SerializedName

data class HistoryResponse(

	@field:SerializedName("results")
	val results: List<ResultsItem>? = null,

	@field:SerializedName("continuationToken")
	val continuationToken: String? = null
)
