/*
 * Chat entry with author details that sorts by its id alone.
 */
package com.bratalia.music.model.chat

data class FromUser(
    val id: String,
    val createdOn: String?,
    val text: String?,
    val fullName: String,
    val userId: String?,
    val username: String?
): Comparable<FromUser>  {
    /**
     * Plain string order, so id "10" sorts before "9".
     */
    override fun compareTo(other: FromUser): Int =
        id.compareTo(other.id)
}
