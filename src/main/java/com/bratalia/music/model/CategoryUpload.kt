package com.bratalia.music.model

/**
 * One category of an upload request; the upload screen fills and clears each field in place.
 */
data class CategoryUpload(
        var category : String? = null,
        var main : String? = null,
        var other : List<String>? = null
)
