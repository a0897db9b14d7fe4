/*
 * Gson fills these integer lists from the JSON keys Speciality and Genre; a missing key leaves its
 * list null.
 */
package com.bratalia.music.model

import com.google.gson.annotations.SerializedName

data class CategoryValues(
        @field:SerializedName("Speciality")
        var speciality: List<Int>? = null,

        @field:SerializedName("Genre")
        var genre: List<Int>? = null
)
