package com.bratalia.music.model

data class ShortUser(
    val profilePictureUrl: String? = null,
    val fullName: String? = null,
    val userId: String? = null,
    val username: String? = null
)
