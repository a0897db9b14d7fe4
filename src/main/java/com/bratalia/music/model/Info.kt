/*
 * Groups a token, a maximum size and a URL, each nullable and defaulting to null.
 */
package com.bratalia.music.model

data class Info(
        val sasToken: String? = null,
        val maximumSize: Int? = null,
        val url: String? = null
)
