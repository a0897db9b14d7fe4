/*
 * Calls setGradientColorTextView after every text change, so text that is set after layout
 * inflation still gets the gradient. super runs first, so the TextView's own handling of the
 * change is done before the gradient is applied.
 */
package com.bratalia.music.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose text is painted with the app's gradient, reapplied each time the text changes.
 */
class GradientTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        setGradientColorTextView(this)
    }
}
