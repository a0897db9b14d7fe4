/*
 * Pairs an optional list of performance items with an optional continuationToken; both default to
 * null.
 */
package com.bratalia.music.model

data class PerfResponse(
        val results : List<PerfItem>? = null,
        val continuationToken : String? = null
)
