/*
 * Holds a chat user's profile fields parsed by Gson and orders users by id text.
 */
package com.bratalia.music.model.message_list

import com.google.gson.annotations.SerializedName

data class User(

    @field:SerializedName("profilePictureUrl")
    val profilePictureUrl: String? = null,

    @field:SerializedName("fullName")
    val fullName: String? = null,

    @field:SerializedName("userId")
    val userId: String? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("username")
    val username: String? = null
) : Comparable<User> {
    override fun compareTo(other: User): Int {
        // A null id here gives 0; a null other id compares as "", which sorts before any non-empty
        // id.
        return if (this.id != null) {
            this.id.compareTo(other.id ?: "")
        } else {
            0
        }
    }
}
