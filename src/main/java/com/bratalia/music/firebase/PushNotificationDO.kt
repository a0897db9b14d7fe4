package com.bratalia.music.firebase

import java.io.Serializable

/**
 * A push message's data, parsed by Gson from its key/value map; title and body come from the
 * message's notification part.
 */
data class PushNotificationDO(
    val objectId: String? = null,
    val objectId2: String? = null,
    val notificationId: String? = null,
    val senderUserId: String? = null,
    val senderUserName: String? = null,
    val senderFullName: String? = null,
    val type: String? = null,
    val mediaPostType: String? = null,
    var title: String? = null,
    var body: String? = null
) : Serializable
