/*
 * Attachment media kinds that Gson maps from the lowercase JSON strings.
 */
package com.bratalia.music.enums

import com.google.gson.annotations.SerializedName

enum class AttachmentType {
    @SerializedName("audio")
    AUDIO,
    @SerializedName("video")
    VIDEO,
    @SerializedName("image")
    IMAGE
}
