/*
 * Holds an artist's rating and profile fields as Gson reads them from JSON. Each field maps to the
 * JSON key of the same name, and any key missing from the input leaves its field null.
 */
package com.bratalia.music.model.follower

import com.google.gson.annotations.SerializedName

/**
 * ratedUpScore is the only numeric field typed Double. Every other numeric field is Int, so those
 * expect whole numbers in the JSON.
 */
data class ArtistInfo(

        @field:SerializedName("lastRatedOnDown")
        val lastRatedOnDown: Int? = null,

        @field:SerializedName("ratedDownScore")
        val ratedDownScore: Int? = null,

        @field:SerializedName("ratedDifference")
        val ratedDifference: Int? = null,

        @field:SerializedName("lastRatedOnUp")
        val lastRatedOnUp: Int? = null,

        @field:SerializedName("ratedUpScore")
        val ratedUpScore: Double? = null,

        @field:SerializedName("shortBio")
        val shortBio: String? = null,

        @field:SerializedName("activeScore")
        val activeScore: Int? = null,

        @field:SerializedName("biography")
        val biography: String? = null,

        @field:SerializedName("experience")
        val experience: String? = null,

        @field:SerializedName("lastPosted")
        val lastPosted: Int? = null
)
