/*
 * Maps the capitalised Speciality and Genre JSON keys to nullable integer lists.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class CategoryValues(

    @field:SerializedName("Speciality")
    val speciality: List<Int>? = null,

    @field:SerializedName("Genre")
    val genre: List<Int>? = null
)
