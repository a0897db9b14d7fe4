/*
 * Pairs a Comment with its User and a createdOnAgo string, and orders items by comment id.
 */
package com.bratalia.music.model.comments

import com.google.gson.annotations.SerializedName

data class ResultsItem(

	@field:SerializedName("createdOnAgo")
	val createdOnAgo: String? = null,

	@field:SerializedName("comment")
	val comment: Comment? = null,

	@field:SerializedName("user")
	val user: User? = null
): Comparable<ResultsItem> {

	/**
	 * Compares ids as plain strings, so "10" sorts before "9"; a null id here gives 0, and a null
	 * other id counts as empty.
	 */
	override fun compareTo(other: ResultsItem): Int {
		return comment?.id?.compareTo(other.comment?.id ?: "") ?: 0
	}
}
