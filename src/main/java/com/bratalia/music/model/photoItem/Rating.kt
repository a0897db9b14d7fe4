/*
 * Holds one rating record read by Gson; every field is nullable with a null default, so absent
 * JSON keys stay null.
 */
package com.bratalia.music.model.photoItem

import com.google.gson.annotations.SerializedName

/**
 * Counts and rating are Int?, so null-check before arithmetic.
 */
data class Rating(

	@field:SerializedName("votesDown")
	val votesDown: Int? = null,

	@field:SerializedName("votesUp")
	val votesUp: Int? = null,

	@field:SerializedName("entityType")
	val entityType: String? = null,

	@field:SerializedName("rating")
	val rating: Int? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("userId")
	val userId: String? = null,

	@field:SerializedName("mediaPostId")
	val mediaPostId: String? = null,

	@field:SerializedName("createdOn")
	val createdOn: String? = null
)
