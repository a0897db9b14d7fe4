/*
 * Holds a nullable list of double coordinates together with a nullable type string.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class Location(

    @field:SerializedName("coordinates")
    val coordinates: List<Double>? = null,

    @field:SerializedName("type")
    val type: String? = null
)
