/*
 * Holds an artist's ratings, scores and texts; every field defaults to null.
 */
package com.bratalia.music.model

/**
 * Only shortBio and biography can be reassigned after construction.
 */
data class ArtistInfo(
        val lastRatedOnDown : Int? = null,
        val ratedDownScore : Double? = null,
        val ratedDifference : Double? = null,
        val lastRatedOnUp : Int? = null,
        val ratedUpScore : Double? = null,
        var shortBio  : String? = null,
        val activeScore : Double? = null,
        var biography : String? = null,
        val experience : String? = null,
        val lastPosted : Int? = null
)
