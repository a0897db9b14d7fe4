/*
 * Gson fills these fields from a JSON attachment by their serialized names; any key left out stays
 * null.
 */
package com.bratalia.music.model.chatThread

import com.google.gson.annotations.SerializedName
import com.bratalia.music.enums.AttachmentType

/**
 * Only contentUrl is a var, so it can be changed after parsing.
 */
data class AttachmentItem(

    @field:SerializedName("contentUrl")
     var contentUrl: String? = null,

    @field:SerializedName("audioInfo")
    val audioInfo : AudioInfo? = null,

    @field:SerializedName("isProcessing")
    val isProcessing : Boolean? = null,

    @field:SerializedName("type")
    val type: AttachmentType? = null,

)
