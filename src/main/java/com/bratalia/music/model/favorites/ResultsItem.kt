/*
 * Gson maps a favorite entry that wraps a media post into this type, and sorting orders entries by
 * their mediaPostId string.
 */
package com.bratalia.music.model.favorites

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.feeds.MediaPost

data class ResultsItem(

	@SerializedName("mediaPost")
	val mediaPost: MediaPost? = null,

	@SerializedName("mediaPostId")
	val mediaPostId: String? = null,

	@SerializedName("createdOn")
	val createdOn: String? = null
) : Comparable<ResultsItem> {
	override fun compareTo(other: ResultsItem): Int {
		// A null own id gives 0. A null other id compares as "", so "b" against null gives 1.
		return mediaPostId?.compareTo(other.mediaPostId ?: "") ?: 0
	}
}
