/*
 * Dialog window helper: converts dp margins to pixels, applies them as an inset around the window
 * background, then sizes the window to fill the screen.
 */
package com.bratalia.music.ui.dialogs

import android.app.Dialog
import android.graphics.drawable.InsetDrawable
import android.view.WindowManager

/**
 * Stretches the dialog's window over the screen, less the given margins in dp, keeping the
 * theme's background. Called from onCreateDialog.
 */
fun setMargins(dialog: Dialog, left: Int, top: Int, right: Int, bottom: Int): Dialog {
    // A dialog without a window is returned unchanged.
    dialog.window?.run {
        // Example: 16 dp at density 2.75 gives 44 px; toInt drops any fractional pixels.
        val density = context.resources.displayMetrics.density
        // Reading the decor creates it now, so the floating theme's wrap-content size is applied
        // before the full size below rather than over it.
        val background = decorView.background
        setBackgroundDrawable(InsetDrawable(background, (left * density).toInt(), (top * density).toInt(), (right * density).toInt(), (bottom * density).toInt()))
        setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
    return dialog
}
