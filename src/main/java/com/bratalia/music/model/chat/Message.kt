/*
 * Chat message that sorts by its id string, ignoring createdOn and text.
 */
package com.bratalia.music.model.chat

data class Message(
    val id: String,
    val createdOn: String? = null,
    val text: String? = null
): Comparable<Message>  {
    override fun compareTo(other: Message): Int =
        id.compareTo(other.id)
}
