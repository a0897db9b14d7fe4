/*
 * Holds an artist's up and down rating scores, activity score and profile text, read by Gson from
 * JSON keys that match each @SerializedName.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a missing key stays null; the Any? text fields keep whatever
 * JSON type arrives, and only ratedUpScore is Double.
 */
data class ArtistInfo(

    @field:SerializedName("lastRatedOnDown")
    val lastRatedOnDown: Float? = null,

    @field:SerializedName("ratedDownScore")
    val ratedDownScore: Float? = null,

    @field:SerializedName("ratedDifference")
    val ratedDifference: Float? = null,

    @field:SerializedName("lastRatedOnUp")
    val lastRatedOnUp: Float? = null,

    @field:SerializedName("ratedUpScore")
    val ratedUpScore: Double? = null,

    @field:SerializedName("shortBio")
    val shortBio: Any? = null,

    @field:SerializedName("activeScore")
    val activeScore: Float? = null,

    @field:SerializedName("biography")
    val biography: Any? = null,

    @field:SerializedName("experience")
    val experience: Any? = null,

    @field:SerializedName("lastPosted")
    val lastPosted: Int? = null
)
