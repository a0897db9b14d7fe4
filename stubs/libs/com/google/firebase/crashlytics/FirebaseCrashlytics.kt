// Stand-in for Firebase Crashlytics, a Google reporting service that can't be reached here: the one call the app
// makes, log(), writes to the Android log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun log(message: String?) {
        Log.i("Crashlytics", message ?: "")
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
