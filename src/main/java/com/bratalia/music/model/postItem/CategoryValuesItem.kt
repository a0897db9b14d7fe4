/*
 * Gson-mapped category entry holding a category name, a main string and a list of other strings.
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so missing JSON keys stay null rather than empty.
 */
data class CategoryValuesItem(

    @SerializedName("other")
    val other: List<String>? = null,

    @SerializedName("main")
    val main: String? = null,

    @SerializedName("category")
    val category: String? = null
)
