/*
 * Pairs a nullable list of photo items with a nullable continuation token string.
 */
package com.bratalia.music.model

data class PhotosResponse(
    val results: List<PhotoItem>? = null,
    val continuationToken: String? = null
)
