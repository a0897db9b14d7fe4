/*
 * Holds one user hit from a user search reply, with its user, age, category values and
 * TopPostsItem entries.
 */
package com.bratalia.music.model.search.search_user

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.postItem.CategoryValuesItem
import com.bratalia.music.model.search.User

/**
 * All defaults are null, so absent JSON keys stay null.
 */
data class ResultsItem(

	@field:SerializedName("topPosts")
	val topPosts: List<TopPostsItem>? = null,

	@field:SerializedName("user")
	val user: User? = null,

	@field:SerializedName("userAgeYears")
	val userAgeYears: Int? = null,

	@field:SerializedName("categoryValues")
	val categoryValues: List<CategoryValuesItem>? = null
)
