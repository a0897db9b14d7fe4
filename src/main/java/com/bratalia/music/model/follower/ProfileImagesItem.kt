/*
 * One profile image entry read by Gson: its url plus integer width and height, each null when
 * absent from the JSON.
 */
package com.bratalia.music.model.follower

import com.google.gson.annotations.SerializedName

data class ProfileImagesItem(

        @field:SerializedName("width")
        val width: Int? = null,

        @field:SerializedName("url")
        val url: String? = null,

        @field:SerializedName("height")
        val height: Int? = null
)
