/*
 * Maps the JSON key "images" to a nullable list of strings for Gson.
 */
package com.bratalia.music.model

import com.google.gson.annotations.SerializedName

data class PhotoUploadResponse(
    @SerializedName("images")
    val images: List<String>? = null
)
