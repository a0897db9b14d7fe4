package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

/**
 * If either side lacks an entry or id, compareTo throws NullPointerException instead of ordering.
 */
data class ResultsItem(

	@field:SerializedName("entry")
	val entry: Entry? = null,

	@field:SerializedName("mediaPost")
	val mediaPost: MediaPost? = null
) : Comparable<ResultsItem> {
    // Orders by entry id; both items are expected to carry an entry with an id.
    override fun compareTo(other: ResultsItem): Int = this.entry?.id?.compareTo(other.entry?.id!!)!!
}
