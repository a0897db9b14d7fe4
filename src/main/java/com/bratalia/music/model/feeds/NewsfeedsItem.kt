/*
 * Carries a newsfeed entry's id, type and user type from JSON; a missing key stays null.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class NewsfeedsItem(

	@field:SerializedName("userType")
	val userType: String? = null,

	@field:SerializedName("type")
	val type: String? = null,

	@field:SerializedName("newsfeedId")
	val newsfeedId: String? = null
)
