/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every write goes
 * through apply, so it reaches the disk asynchronously, but reads that follow already see it.
 */
package com.bratalia.music.utils

import android.content.Context

/**
 * App settings kept in SharedPreferences: the FCM token, whether the server has it, and the
 * welcome screen flag.
 */
class AppPreferences(context: Context?) {

    /**
     * A null context throws here, when the object is built, not later on first use.
     */
    private val preferences = context!!.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    val fcmKey: String
        get() = preferences.getString(FCM_KEY, "") ?: ""

    fun getFCMKey(): String = fcmKey

    fun saveFCMKey(key: String) = preferences.edit().putString(FCM_KEY, key).apply()

    val isFCMKeySentToServer: Boolean
        get() = preferences.getBoolean(FCM_KEY_SENT, false)

    fun saveFCMKeyState(isSent: Boolean) = preferences.edit().putBoolean(FCM_KEY_SENT, isSent).apply()

    /**
     * Defaults to true, so the screen is shown until saveWelcomeState(false) is stored.
     */
    val isShowWelcomeScreen: Boolean
        get() = preferences.getBoolean(SHOW_WELCOME, true)

    fun saveWelcomeState(isShow: Boolean) = preferences.edit().putBoolean(SHOW_WELCOME, isShow).apply()

    /**
     * Removes every key, so afterwards fcmKey reads as an empty string, the sent flag as false and
     * the welcome flag as true again.
     */
    fun clearPreferences() = preferences.edit().clear().apply()

    companion object {
        private const val NAME = "app_preferences"
        private const val FCM_KEY = "fcm_key"
        private const val FCM_KEY_SENT = "fcm_key_sent"
        private const val SHOW_WELCOME = "show_welcome"
    }
}
