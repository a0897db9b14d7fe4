/*
 * Holds one performance entry from a list response. Only shortId is required; every other field is
 * nullable and defaults to null, including the post, user, rating and categories.
 */
package com.bratalia.music.model

import com.bratalia.music.model.feeds.Post

data class PerfItem(
        val alreadyRated        : Boolean?        = null,
        val shortId             : String,
        val displayFooter       : Boolean?        = null,
        val createdOnAgo        : String?         = null,
        val comments            : Any?            = null,
        val post                : Post?           = null,
        val isRecommended       : Boolean?        = null,
        val isFavourite         : Boolean?        = null,
        val user                : ShortUser?      = null,
        val userRating          : Int?            = null,
        val categoryValues      : List<String>?   = null
) : Comparable<PerfItem> {
    /**
     * Orders items by shortId alone using String.compareTo, so "B1" sorts before "a1". Two items
     * with the same shortId compare as 0 even when their other fields differ.
     */
    override operator fun compareTo(other: PerfItem): Int {
        return this.shortId.compareTo(other.shortId)
    }
}
