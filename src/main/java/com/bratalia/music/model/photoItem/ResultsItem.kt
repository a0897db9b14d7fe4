/*
 * Pairs one Rating with its ShortUser and a createdOnAgo string; Gson leaves any missing key null.
 */
package com.bratalia.music.model.photoItem

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.ShortUser

data class ResultsItem(

	@field:SerializedName("createdOnAgo")
	val createdOnAgo: String? = null,

	@field:SerializedName("rating")
	val rating: Rating? = null,

	@field:SerializedName("user")
	val user: ShortUser? = null
)
