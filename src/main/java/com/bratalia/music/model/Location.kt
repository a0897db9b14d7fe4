/*
 * Holds a type and a mutable coordinates list whose entries may themselves be null.
 */
package com.bratalia.music.model

data class Location(
    var coordinates: List<Double?>? = null,
    val type: String? = null
)
