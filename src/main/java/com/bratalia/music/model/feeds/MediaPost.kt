/*
 * Holds one media post that Gson fills from JSON. Every field is nullable and defaults to null, so
 * a missing key leaves it unset. Posts sort by shortId.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class MediaPost(

	@field:SerializedName("alreadyRated")
	val alreadyRated: Boolean? = null,

	@field:SerializedName("shortId")
	val shortId: String? = null,

	@field:SerializedName("displayFooter")
	val displayFooter: Boolean? = null,

	@field:SerializedName("createdOnAgo")
	val createdOnAgo: String? = null,

	@field:SerializedName("comments")
	val comments: Any? = null,

	@field:SerializedName("post")
	val post: Post? = null,

	@field:SerializedName("isRecommended")
	val isRecommended: Boolean? = null,

	@field:SerializedName("isFavourite")
	val isFavourite: Boolean? = null,

	@field:SerializedName("user")
	val user: User? = null,

	@field:SerializedName("userRating")
	val userRating: Int? = null,

	@field:SerializedName("categoryValues")
	val categoryValues: List<String>? = null
):Comparable<MediaPost>{
	override fun compareTo(other: MediaPost): Int {
		// A post with a null shortId ranks equal to any other post. Otherwise a null shortId on
		// the other post counts as empty, so "b" against it gives a positive result.
		return if(shortId!=null) shortId.compareTo(other?.shortId?:"") else 0
	}
}
