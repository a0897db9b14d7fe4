/*
 * Wraps a user search reply: a list of ResultsItem hits plus a continuationToken string.
 */
package com.bratalia.music.model.search.search_user

import com.google.gson.annotations.SerializedName

data class UserSearchResponse(

	@field:SerializedName("results")
	val results: List<ResultsItem>? = null,

	@field:SerializedName("continuationToken")
	val continuationToken: String? = null
)
