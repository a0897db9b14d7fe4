// Stand-in for FirebaseMessaging's token call: Google's push service, which issues device tokens, can't be reached
// here, so the token is one made for this run of the app. The served firebase-messaging package still provides
// FirebaseMessagingService and RemoteMessage; this class is found first on the class path.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * The Task is already complete when returned, unlike the real call, which finishes only after
     * Firebase's servers answer.
     */
    val token: Task<String> get() = Tasks.forResult(deviceToken)

    companion object {
        private val deviceToken = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
