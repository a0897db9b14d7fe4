/*
 * Forwards each NotificationResponse unchanged to the wrapped onSuccess callback, adding no
 * handling of its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.notification.NotificationResponse

private class GetNotificationsOnSuccess(private val onSuccess: (NotificationResponse) -> Unit): (NotificationResponse) -> Unit {
    override fun invoke(it: NotificationResponse) {
        onSuccess.invoke(it)
    }
}
