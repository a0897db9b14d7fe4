/*
 * Places the image's vertical centre on the middle of the text, both when the line height is
 * measured and when the image is drawn.
 */
package com.bratalia.music.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An ImageSpan centred on the text line instead of sitting on its baseline.
 */
class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        fm?.let {
            val font = paint.fontMetricsInt
            // Midpoint of the text relative to the baseline. For example, ascent -30 and descent
            // 10 give -10, so a 20 px image gets ascent -20 and descent 0.
            val centerY = font.ascent + (font.descent - font.ascent) / 2
            it.ascent = centerY - rect.height() / 2
            it.top = it.ascent
            it.descent = centerY + rect.height() / 2
            it.bottom = it.descent
        }
        // The width comes from bounds.right, so the drawable's bounds must be set before the span
        // is laid out.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val font = paint.fontMetricsInt
        // The same midpoint, in canvas coordinates, since y is the baseline. For example, y 100,
        // descent 10 and ascent -30 give 90, so a 20 px image has its top at 80.
        val centerY = y + font.descent - (font.descent - font.ascent) / 2
        // save and restore undo the translate, so whatever is drawn after this span is not
        // shifted.
        canvas.save()
        canvas.translate(x, (centerY - drawable.bounds.height() / 2).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
