package com.bratalia.music.model

data class TopPicturesItem(
    val numComments: Int? = null,
    val inAlbum: Boolean? = null,
    val urlRibbon2: String? = null,
    val rating: Rating? = null,
    val urlAlbum2: Any? = null,
    val isCurrentUsersProfilePicture: Boolean? = null,
    val id: String? = null,
    val userId: Any? = null,
    val url: String? = null,
    val isProfilePicture: Boolean? = null
)
