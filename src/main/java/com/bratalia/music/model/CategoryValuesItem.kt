/*
 * Pairs a name with an index value; both are optional and default to null.
 */
package com.bratalia.music.model

data class CategoryValuesItem(
        val valueIndex: Int? = null,
        val name: String? = null
)
