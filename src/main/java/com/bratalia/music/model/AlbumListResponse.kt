package com.bratalia.music.model

/**
 * One page of a user's albums.
 */
data class AlbumListResponse(
    val results: List<ResultsAlbumItem>? = null,
    val continuationToken: String? = null
)
