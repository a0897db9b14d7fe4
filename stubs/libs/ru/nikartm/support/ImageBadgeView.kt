// Stand-in for ImageBadgeView (ru.nikartm.support), which no registry serves: an ImageView that draws its badge
// number in a red circle at its top right corner while the number is above zero.
package ru.nikartm.support

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ImageBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var badgeValue = 0
        private set
    private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER }

    fun setBadgeValue(value: Int): ImageBadgeView {
        badgeValue = value
        invalidate()
        return this
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (badgeValue <= 0) return
        val r = width / 4f
        label.textSize = r * 1.2f
        canvas.drawCircle(width - r, r, r, circle)
        canvas.drawText(if (badgeValue > 99) "99+" else badgeValue.toString(), width - r, r * 1.4f, label)
    }
}
