/*
 * Gson model of one user's profile, each property filled from the JSON key named in its
 * annotation.
 */
package com.bratalia.music.model.follower

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so any key missing from the JSON stays null; the Any-typed
 * values keep whatever shape Gson builds from raw JSON.
 */
data class User(

	@field:SerializedName("profileImages")
	val profileImages: List<ProfileImagesItem?>? = null,

	@field:SerializedName("locationName")
	val locationName: Any? = null,

	@field:SerializedName("artistInfo")
	val artistInfo: Any? = null,

	@field:SerializedName("gender")
	val gender: String? = null,

	@field:SerializedName("dob")
	val dob: String? = null,

	@field:SerializedName("ageInYears")
	val ageInYears: Int? = null,

	@field:SerializedName("fullName")
	val fullName: String? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("createdOn")
	val createdOn: String? = null,

	@field:SerializedName("username")
	val username: String? = null,

	@field:SerializedName("categoryValues")
	val categoryValues: List<Any?>? = null
)
