/*
 * Holds search filter criteria mapped to JSON through Gson. Every field is nullable and defaults
 * to null, so criteria that are left unset or keys that are absent from the JSON stay null.
 */
package com.bratalia.music.model

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.follower.CategoryValuesItem

/**
 * Only continuationToken is a var, so it can be replaced on an existing instance while the other
 * criteria stay fixed.
 */
data class Filter(
        @field:SerializedName("ageRange") val ageRange: String? = null,
        @field:SerializedName("gender") val gender: String? = null,
        @field:SerializedName("ethnicity") val ethnicity: String? = null,
        @field:SerializedName("distance") val distance: String? = null,
        @field:SerializedName("lng") val lng: String? = null,
        @field:SerializedName("sortBy") val sortBy: String? = null,
        @field:SerializedName("lat") val lat: String? = null,
        @field:SerializedName("categoryValues") val categoryValues: List<CategoryValuesItem>? = null,
        @field:SerializedName("continuationToken") var continuationToken: String? = null
)
