package com.bratalia.music.model

import com.google.gson.annotations.SerializedName

data class UnreadResponse (
    @SerializedName("unread")
    val unread: Int? = null
)
