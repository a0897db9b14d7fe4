/*
 * Describes one image by width, height and url. Only url is a var, so it can be reassigned after
 * construction.
 */
package com.bratalia.music.model

data class ProfileImagesItem(
    val width: Int? = null,
    var url: String? = null,
    val height: Int? = null
)
