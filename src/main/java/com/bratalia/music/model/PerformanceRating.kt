/*
 * Holds rating statistics for a performance, and every field is nullable with a null default. The
 * up, down, sum and difference scores are Double; the counts, sum and average are Int; it also
 * carries the last-rated values and the trending and controversial flags.
 */
package com.bratalia.music.model

data class PerformanceRating(
        val lastRatedOnDown      : Int?     = null,
        val ratedDownScore       : Double?  = null,
        val lastRatedOnUp        : Int?     = null,
        val ratedSumScore        : Double?  = null,
        val ratedUpScore         : Double?  = null,
        val isTrending           : Boolean? = null,
        val isControversial      : Boolean? = null,
        val averageRating        : Int?     = null,
        val ratingSum            : Int?     = null,
        val ratedDifferenceScore : Double?  = null,
        val numRatings           : Int?     = null
)
