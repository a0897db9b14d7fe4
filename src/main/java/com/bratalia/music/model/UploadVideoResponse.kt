package com.bratalia.music.model

data class UploadVideoResponse(
    val fileName: String? = null,
    val info: Info? = null
)
