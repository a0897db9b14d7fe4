/*
 * Pads a content view's bottom by the height the soft keyboard covers, using a global layout
 * listener on the activity's decor view. The constructor registers the listener, disable removes
 * it and enable adds it back. A companion helper hides the keyboard for whichever view has focus.
 */
package com.bratalia.music.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.graphics.Rect

class KeyboardUtil(activity: Activity, private val contentView: View, onOpen: () -> Unit) {
    private var decorView: View = activity.window.decorView
    private var onGlobalLayoutListener =
            ViewTreeObserver.OnGlobalLayoutListener {
                val r = Rect()
                // Fills r with the part of the window still visible above the keyboard.
                decorView.getWindowVisibleDisplayFrame(r)
                // Height of the screen covered by the soft keyboard
                val heightDiff = decorView.context.resources.displayMetrics.heightPixels - r.bottom
                // Called on every layout pass, whether the keyboard is open or closed.
                onOpen()
                // For example, heightPixels 1920 and r.bottom 1200 give a bottom padding of 720.
                if (heightDiff != 0) {
                    if (contentView.paddingBottom != heightDiff) {
                        // Also resets left, top and right padding to zero.
                        contentView.setPadding(0, 0, 0, heightDiff)
                    }
                } else {
                    if (contentView.paddingBottom != 0) {
                        contentView.setPadding(0, 0, 0, 0)
                    }
                }
            }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    fun enable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    fun disable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    companion object {
        fun hideKeyboard(activity: Activity?) {
            // No focused view means there is no window token to pass.
            if (activity == null || activity.currentFocus == null) return
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as (InputMethodManager)
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }
}
