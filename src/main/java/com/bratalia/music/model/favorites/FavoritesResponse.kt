/*
 * Gson maps a JSON object's "results" list and "continuationToken" string into this type, each
 * staying null when its key is missing.
 */
package com.bratalia.music.model.favorites

import com.google.gson.annotations.SerializedName

data class FavoritesResponse(

	@SerializedName("results")
	val results: List<ResultsItem>? = null,

	@SerializedName("continuationToken")
	val continuationToken: String? = null

)
