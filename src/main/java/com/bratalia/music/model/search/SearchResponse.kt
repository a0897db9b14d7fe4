/*
 * Search result wrapper that sorts by user, with a null user first, and breaks ties by mediaPost.
 */
package com.bratalia.music.model.search

import com.bratalia.music.model.feeds.MediaPost

/**
 * One search hit: a user when type is "user", otherwise a media post.
 */
data class SearchResponse(
    val type: String? = null,
    val user: User? = null,
    val mediaPost: MediaPost? = null
) : Comparable<SearchResponse> {
    override fun compareTo(other: SearchResponse): Int = compareValuesBy(this, other, { it.user }, { it.mediaPost })
}
