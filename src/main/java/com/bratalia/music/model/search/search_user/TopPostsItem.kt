/*
 * Holds one post listed under a search hit: the Post, its author, its rating and its flag fields,
 * filled by Gson from the keyed names.
 */
package com.bratalia.music.model.search.search_user

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.feeds.Post
import com.bratalia.music.model.feeds.User

/**
 * User here is the feeds type, not ResultsItem's; categoryValues are plain strings; comments,
 * typed Any?, gets Gson's generic maps or lists.
 */
data class TopPostsItem(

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
)
