package com.bratalia.music.model

data class UploadProfilePhotoResponse(
    val fileNames: List<String>? = null
)
