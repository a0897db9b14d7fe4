/*
 * Turns incoming FCM data messages into system notifications and records refreshed tokens.
 * onMessageReceived flattens the data map to JSON, repairs it and parses it with Gson. It then
 * overlays the title and body from the notification part, and sendNotification builds a
 * notification whose tap launches SplashActivity with the parsed object as a serializable extra.
 * onNewToken only writes preferences and sends nothing itself.
 */
package com.bratalia.music.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bratalia.music.R
import com.bratalia.music.ui.activity.SplashActivity
import com.bratalia.music.utils.AppPreferences
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Shows each data push as a notification that opens SplashActivity with the parsed
 * PushNotificationDO, and stores a new FCM token so MainActivity sends it to the server.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")
        val data = remoteMessage.data
        // A message with an empty data map is ignored, even when it carries a notification part.
        if (data.isNotEmpty()) {
            val json = JSONObject(data).toString()
            // Same parsing as MainActivity.sendSamplePush: arrays sent as strings become arrays.
            val correctJson = json.replace("\\\\", "").replace("\"[", "[").replace("]\"", "]")
            val pushNotificationDO = Gson().fromJson(correctJson, PushNotificationDO::class.java)
            // When the notification part is present, its title and body replace any title and body
            // parsed from the data.
            remoteMessage.notification?.let {
                pushNotificationDO.title = it.title
                pushNotificationDO.body = it.body
            }
            sendNotification(pushNotificationDO)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        val preferences = AppPreferences(this)
        preferences.saveFCMKey(token)
        preferences.saveFCMKeyState(false)
    }

    private fun sendNotification(notificationDO: PushNotificationDO) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(PUSH_NOTIFICATION_DO, notificationDO)
        // Request code 0 with FLAG_UPDATE_CURRENT makes each push replace the extras of the
        // earlier pending intent. FLAG_IMMUTABLE is required for pending intents on Android 12 and
        // later.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder =
            NotificationCompat.Builder(this, channelId).setSmallIcon(R.mipmap.sprk_icon).setContentTitle(notificationDO.title).setContentText(notificationDO.body)
                .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent)

        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android 8.0. Creating a channel that already
        // exists keeps the user's settings for it, so this call can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // Because the id is always 0, each new push replaces the previous notification instead of
        // stacking beside it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
        /**
         * Extra key for the parsed object; any reader of the launch intent must use the same
         * string.
         */
        private const val PUSH_NOTIFICATION_DO = "PushNotificationDO"
    }
}
