/*
 * Pairs a rating with its ShortUser and a createdOnAgo string, and orders items by rating id.
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.ShortUser

data class ResultsItem(

    @field:SerializedName("createdOnAgo")
    val createdOnAgo: String? = null,

    @field:SerializedName("rating")
    val rating: Rating? = null,

    @field:SerializedName("user")
    val user: ShortUser? = null
) : Comparable<ResultsItem> {
    override fun compareTo(other: ResultsItem): Int {
        // Compares ids lexicographically; a missing own rating or id gives 0, and a missing other
        // id compares against an empty string.
        return rating?.id?.compareTo(other.rating?.id ?: "") ?: 0
    }
}
