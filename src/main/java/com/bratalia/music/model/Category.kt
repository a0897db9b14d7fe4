/*
 * Named category with a selection flag, sortable by name.
 */
package com.bratalia.music.model

data class Category(
        val name: String,
        var choosen: Boolean = false
) : Comparable<Category> {
    /**
     * Orders by name alone, case-sensitively, ignoring choosen.
     */
    override fun compareTo(other: Category): Int {
        return this.name.compareTo(other.name)
    }

}
