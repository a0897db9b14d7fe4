/*
 * Applies a given Typeface object to spanned text when it is drawn and also when it is measured.
 * Neither override calls super, so the family name passed to TypefaceSpan is never applied.
 */
package com.bratalia.music.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Draws and measures the spanned text with the given typeface instead of a font family name.
 */
class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        ds.typeface = newType
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = newType
    }
}
