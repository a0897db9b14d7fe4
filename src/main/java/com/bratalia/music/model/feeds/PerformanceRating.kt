/*
 * Holds rating statistics that Gson reads from JSON. Each field is nullable and null by default,
 * so a missing key never turns into zero or false.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class PerformanceRating(

	@field:SerializedName("performanceRating")
	val performanceRating: PerformanceRating? = null,

	@field:SerializedName("lastRatedOnDown")
	val lastRatedOnDown: Float? = null,

	@field:SerializedName("ratedDownScore")
	val ratedDownScore: Double? = null,

	@field:SerializedName("lastRatedOnUp")
	val lastRatedOnUp: Float? = null,

	@field:SerializedName("ratedSumScore")
	val ratedSumScore: Double? = null,

	@field:SerializedName("ratedUpScore")
	val ratedUpScore: Double? = null,

	@field:SerializedName("isTrending")
	val isTrending: Boolean? = null,

	@field:SerializedName("isControversial")
	val isControversial: Boolean? = null,

	@field:SerializedName("averageRating")
	val averageRating: Float? = null,

	@field:SerializedName("ratingSum")
	val ratingSum: Int? = null,

	@field:SerializedName("ratedDifferenceScore")
	val ratedDifferenceScore: Double? = null,

	@field:SerializedName("numRatings")
	val numRatings: Int? = null
)
