/*
 * Holds nullable rating results, list and elements alike, plus an untyped continuation token.
 */
package com.bratalia.music.model.photoItem

import com.google.gson.annotations.SerializedName

data class Ratings(

	@field:SerializedName("results")
	val results: List<ResultsItem?>? = null,

	@field:SerializedName("continuationToken")
	val continuationToken: Any? = null
)
