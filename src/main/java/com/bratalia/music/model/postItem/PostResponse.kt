/*
 * Wraps a Post with its comments, ratings, a ShortUser, tag users and flags such as isFavourite
 * and userHasRated, all nullable Gson fields defaulting to null.
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.ShortUser

/**
 * The JSON key user_tags maps to userTags, so only the annotation string must match the payload.
 * Here categoryValues is a list of items, unlike the single CategoryValues object on Post.
 */
data class PostResponse(
	@SerializedName("comments") val comments: com.bratalia.music.model.postItem.Comments? = null,
	@SerializedName("post") val post: Post? = null,
	@SerializedName("ratings") val ratings: com.bratalia.music.model.postItem.Ratings? = null,
	@SerializedName("userHasRated") val userHasRated: Boolean? = null,
	@SerializedName("categoryValuesList") val categoryValuesList: List<String?>? = null,
	@SerializedName("user") val user: ShortUser? = null,
	@SerializedName("isFavourite") val isFavourite: Boolean? = null,
	@SerializedName("isRecommended") val isRecommended: Boolean? = null,
	@SerializedName("userRating") val userRating: Int? = null,
	@SerializedName("categoryValues") val categoryValues: List<CategoryValuesItem>? = null,
	@SerializedName("user_tags") val userTags: List<ShortUser>? = null

)
