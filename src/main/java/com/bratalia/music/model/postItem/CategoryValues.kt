/*
 * Holds Gson-mapped integer lists for the JSON keys Speciality and Genre; a missing key leaves its
 * list null.
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName

data class CategoryValues(

    @SerializedName("Speciality")
    val speciality: List<Int>? = null,

    @SerializedName("Genre")
    val genre: List<Int>? = null
)
