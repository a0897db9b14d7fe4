/*
 * A notification-response callback that does nothing, for calls whose result is not used.
 */
package com.bratalia.music.network

import com.bratalia.music.model.notification.NotificationResponse

/**
 * Has no state, so a single shared instance can serve every call.
 */
private object EmptyNotificationsHandler : (NotificationResponse) -> Unit {
    override fun invoke(it: NotificationResponse) {
        // Response is intentionally ignored
    }
}
