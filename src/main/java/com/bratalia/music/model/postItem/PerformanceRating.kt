/*
 * Carries Gson-parsed rating statistics: up, down, sum and difference scores, an average, a rating
 * count, trending and controversial flags, and last-rated values held as Long.
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName

/**
 * Scores mix Float and Double; every field is nullable with a null default, so an absent key
 * leaves its field null instead of zero.
 */
data class PerformanceRating(

    @SerializedName("lastRatedOnDown")
    val lastRatedOnDown: Long? = null,

    @SerializedName("ratedDownScore")
    val ratedDownScore: Float? = null,

    @SerializedName("lastRatedOnUp")
    val lastRatedOnUp: Long? = null,

    @SerializedName("ratedSumScore")
    val ratedSumScore: Double? = null,

    @SerializedName("ratedUpScore")
    val ratedUpScore: Float? = null,

    @SerializedName("isTrending")
    val isTrending: Boolean? = null,

    @SerializedName("isControversial")
    val isControversial: Boolean? = null,

    @SerializedName("averageRating")
    val averageRating: Float? = null,

    @SerializedName("ratingSum")
    val ratingSum: Float? = null,

    @SerializedName("ratedDifferenceScore")
    val ratedDifferenceScore: Double? = null,

    @SerializedName("numRatings")
    val numRatings: Int? = null
)
