/*
 * Suspends until the content API's notifications request completes, sending the token holder's
 * current element as the continuation token.
 */
package com.bratalia.music.network

import kotlin.jvm.internal.Ref

suspend fun API.fetchNotifications(
    username: String,
    token: String,
    uuid: String,
    continuationToken: Ref.ObjectRef<*>
) =
    contentAPI.getNotificationsAsync(
        username,
        token,
        uuid,
        continuationToken.element as String?
    ).await()
