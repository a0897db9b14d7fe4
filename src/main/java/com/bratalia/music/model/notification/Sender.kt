/*
 * Holds the sending user's profile details as Gson reads them from JSON. Every field is nullable
 * and stays null when its key is absent.
 */
package com.bratalia.music.model.notification

import com.google.gson.annotations.SerializedName

data class Sender(

    @SerializedName("profilePictureUrl")
    val profilePictureUrl: String? = null,

    @SerializedName("fullName")
    val fullName: String? = null,

    @SerializedName("userId")
    val userId: String? = null,

    @SerializedName("username")
    val username: String? = null
)
