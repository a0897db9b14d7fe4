/*
 * Holds an error message with its numeric code; both fields are required and mutable.
 */
package com.bratalia.music.model

data class Error(
        var message: String,
        var code: Int
)
