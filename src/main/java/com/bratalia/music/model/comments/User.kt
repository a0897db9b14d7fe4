/*
 * Holds a user's id, username, full name and profile picture URL, read by Gson from the annotated
 * keys, null when absent.
 */
package com.bratalia.music.model.comments

import com.google.gson.annotations.SerializedName

data class User(

	@field:SerializedName("profilePictureUrl")
	val profilePictureUrl: String? = null,

	@field:SerializedName("fullName")
	val fullName: String? = null,

	@field:SerializedName("userId")
	val userId: String? = null,

	@field:SerializedName("username")
	val username: String? = null
)
