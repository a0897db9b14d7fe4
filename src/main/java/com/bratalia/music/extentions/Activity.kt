/*
 * Extensions that turn the keep-screen-on window flag on or off, ignoring a null window.
 */
package com.bratalia.music.extentions

import android.app.Activity
import android.view.WindowManager

fun Activity.keepScreenOn() {
    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

fun Activity.noKeepScreenOn() {
    window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * Without JvmName this would compile to the same static signature as the extension above and clash
 * on the JVM.
 */
@JvmName("keepScreenOnOf")
fun keepScreenOn(activity: Activity) = activity.keepScreenOn()

@JvmName("noKeepScreenOnOf")
fun noKeepScreenOn(activity: Activity) = activity.noKeepScreenOn()
