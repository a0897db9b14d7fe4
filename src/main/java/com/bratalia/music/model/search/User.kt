/*
 * Search user model; SearchResponse relies on this id ordering when it sorts results.
 */
package com.bratalia.music.model.search

import com.bratalia.music.model.ListCategoryResponse
import com.bratalia.music.model.ProfileImagesItem

/**
 * A user found by a search. Orders by id, with a null id ranking as "".
 */
data class User(
    val id: String? = null,
    val profileImages: List<ProfileImagesItem?>? = null,
    val fullName: String? = null,
    val ageInYears: Int? = null,
    val gender: String? = null,
    val locationName: String? = null,
    val categoryValues: List<ListCategoryResponse>? = null
) : Comparable<User> {
    /**
     * Example: ids null and "a" compare as "" and "a", so the null id sorts first; two null ids
     * compare as equal.
     */
    override fun compareTo(other: User): Int = (id ?: "").compareTo(other.id ?: "")
}
