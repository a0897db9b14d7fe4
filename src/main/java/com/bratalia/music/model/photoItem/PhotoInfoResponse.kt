package com.bratalia.music.model.photoItem

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.PhotoItem
import com.bratalia.music.model.ShortUser
import com.bratalia.music.model.postItem.Comments

/**
 * Every property is nullable with a null default, so a key missing from the JSON stays null and
 * callers must null-check. userTags reads the snake_case key user_tags.
 */
data class PhotoInfoResponse(

	@field:SerializedName("comments")
	val comments: Comments? = null,

	@field:SerializedName("ratings")
	val ratings: Ratings? = null,

	@field:SerializedName("userHasRated")
	val userHasRated: Boolean? = null,

	@field:SerializedName("user")
	val user: ShortUser? = null,

	@field:SerializedName("userRating")
	val userRating: Int? = null,

	@field:SerializedName("picture")
	val picture: PhotoItem? = null,

	@field:SerializedName("user_tags")
	val userTags: List<ShortUser>? = null
)
