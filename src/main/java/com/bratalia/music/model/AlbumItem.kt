/*
 * One album entry: a required id with optional name, creation text and image count.
 */
package com.bratalia.music.model

data class AlbumItem(
    val id: String,
    val name: String? = null,
    val createdOn: String? = null,
    val imageCount: Int? = null
)
