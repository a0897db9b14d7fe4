/*
 * Maps a category's id, name, entity type and list of values from JSON through Gson, and missing
 * keys stay null.
 */
package com.bratalia.music.model

import com.google.gson.annotations.SerializedName

data class ListCategoryResponse(
		@field:SerializedName("entityType") val entityType: String? = null,
		@field:SerializedName("values") val values: List<String>? = null,
		@field:SerializedName("name") val name: String? = null,
		@field:SerializedName("id") val id: String? = null
)
