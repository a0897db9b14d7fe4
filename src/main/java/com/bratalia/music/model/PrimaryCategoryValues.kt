/*
 * Holds two nullable integer codes, speciality and genre, both defaulting to null.
 */
package com.bratalia.music.model

data class PrimaryCategoryValues(
    val speciality: Int? = null,
    val genre: Int? = null
)
