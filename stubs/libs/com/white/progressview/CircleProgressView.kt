// Stand-in for CircleProgressView (com.white.progressview), which no registry serves: a ring that draws and holds
// its progress (0..100) and can animate to a new value.
package com.white.progressview

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0
        set(value) { field = value; invalidate() }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 36f }

    fun setProgressInTime(startProgress: Int, progress: Int, duration: Long) {
        ObjectAnimator.ofInt(this, "progress", startProgress, progress).setDuration(duration).start()
    }

    /**
     * Colours, ring width and text size are fixed here; the library's view takes them from its XML
     * attributes.
     */
    override fun onDraw(canvas: Canvas) {
        val box = RectF(8f, 8f, width - 8f, height - 8f)
        ring.color = Color.LTGRAY
        canvas.drawArc(box, 0f, 360f, false, ring)
        ring.color = Color.rgb(0xE9, 0x1E, 0x63)
        canvas.drawArc(box, -90f, 360f * progress / 100, false, ring)
        canvas.drawText("$progress%", width / 2f, height / 2f + 12f, label)
    }
}
