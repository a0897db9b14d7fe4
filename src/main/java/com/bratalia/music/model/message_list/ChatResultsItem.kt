/*
 * Holds one chat summary that Gson fills from message list results and orders chats by their id
 * string.
 */
package com.bratalia.music.model.message_list

import com.google.gson.annotations.SerializedName

data class ChatResultsItem(

    @field:SerializedName("numUnread")
    val numUnread: Int = 0,

    @field:SerializedName("lastMessageOn")
    val lastMessageOn: String? = null,

    @field:SerializedName("lastMessageOnJs")
    val lastMessageOnJs: Long? = null,

    @field:SerializedName("lastMessageText")
    val lastMessageText: String? = null,

    @field:SerializedName("isTemporary")
    val isTemporary: Boolean? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("user")
    val user: User? = null,

    @field:SerializedName("userId")
    val userId: String? = null,

    @field:SerializedName("lastMessageOnTs")
    val lastMessageOnTs: String? = null
): Comparable<ChatResultsItem>{
    /**
     * With a null id on this side the result is 0, equal to any item.
     */
    override fun compareTo(other: ChatResultsItem): Int = (if (this.id != null) {
        // A null other id counts as "", so "a" against it gives a positive number.
        this.id.compareTo(other.id ?: "")
    } else {
        0
    })
}
