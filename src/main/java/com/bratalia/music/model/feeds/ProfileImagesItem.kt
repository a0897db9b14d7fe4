/*
 * Gson model for one profile image: its URL and pixel size, each nullable.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class ProfileImagesItem(

	@field:SerializedName("width")
	val width: Int? = null,

	@field:SerializedName("url")
	val url: String? = null,

	@field:SerializedName("height")
	val height: Int? = null
)
