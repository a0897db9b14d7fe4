/*
 * Maps one JSON response into a ResultsItem list, a continuationToken string and ShortUser entries
 * under user_tags; a missing key stays null.
 */
package com.bratalia.music.model.comments

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.ShortUser

data class CommentsResponse(

	@field:SerializedName("results")
	val results: List<ResultsItem>? = null,

	@field:SerializedName("continuationToken")
	val continuationToken: String? = null,

	@field:SerializedName("user_tags")
	val userTags: List<ShortUser>? = null
)
