/*
 * Holds one comment as Gson reads it from the JSON keys named in each annotation; every field is
 * nullable and defaults to null, so a missing key leaves null.
 */
package com.bratalia.music.model.comments

import com.google.gson.annotations.SerializedName

data class Comment(

	@field:SerializedName("entityType")
	val entityType: String? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("text")
	val text: String? = null,

	@field:SerializedName("userId")
	val userId: String? = null,

	@field:SerializedName("mediaPostId")
	val mediaPostId: String? = null,

	@field:SerializedName("createdOn")
	val createdOn: String? = null,

	@field:SerializedName("taggedUsers")
	val taggedUsers: List<String?>? = null
)
