/*
 * Holds one notification as Gson reads it from JSON. Each field is bound to its JSON key by
 * @SerializedName, and the sender's details sit in a nested Sender.
 */
package com.bratalia.music.model.notification

import com.google.gson.annotations.SerializedName
import com.bratalia.music.enums.NotificationTypes

/**
 * Every field is nullable and defaults to null, so any key missing from the JSON is left null.
 * Because text is Any?, its runtime type follows the JSON value, such as a string, a number or a
 * map.
 */
data class Notification(

    @SerializedName("mediaPostType")
    val mediaPostType: String? = null,

    @SerializedName("sender")
    val sender: Sender? = null,

    @SerializedName("entityType")
    val entityType: String? = null,

    @SerializedName("isRead")
    val isRead: Boolean? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("notificationType")
    val notificationType: NotificationTypes? = null,

    @SerializedName("text")
    val text: Any? = null,

    @SerializedName("createdOn")
    val createdOn: String? = null,

    @SerializedName("userId")
    val userId: String? = null,

    @SerializedName("objectId")
    val objectId: String? = null,

    @SerializedName("objectId2")
    val objectId2: String? = null
)
