package com.bratalia.music.model

import com.google.gson.annotations.SerializedName

data class SuccessResponse (
    @SerializedName("success")
    val success: Boolean = true
)
