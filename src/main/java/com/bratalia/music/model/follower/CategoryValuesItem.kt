/*
 * Gson-mapped pair of a name and its valueIndex; a field stays null when its JSON key is absent.
 */
package com.bratalia.music.model.follower

import com.google.gson.annotations.SerializedName

data class CategoryValuesItem(

        @field:SerializedName("valueIndex")
        val valueIndex: Int? = null,

        @field:SerializedName("name")
        val name: String? = null
)
