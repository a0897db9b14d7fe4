// Stand-in for ShowMoreTextView (com.skyhope.showmoretextview), which no registry serves: a TextView that shows the
// first lines of its text with a "more" link, and the whole text with a "less" link after a tap.
package com.skyhope.showmoretextview

import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ShowMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var showingLine = 2
    private var moreText = "more"
    private var lessText = "less"
    private var moreColor = Color.BLUE
    private var lessColor = Color.BLUE
    private var full: CharSequence? = null
    private var expanded = false
    private var updating = false

    init {
        setOnClickListener { expanded = !expanded; render() }
    }

    fun setShowingLine(lines: Int) { showingLine = lines; render() }
    fun addShowMoreText(text: String) { moreText = text; render() }
    fun addShowLessText(text: String) { lessText = text; render() }
    fun setShowMoreColor(color: Int) { moreColor = color; render() }
    fun setShowLessTextColor(color: Int) { lessColor = color; render() }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!updating) full = text
        super.setText(text, type)
        if (!updating) post { render() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { render() }
    }

    private fun render() {
        val text = full ?: return
        val width = width - paddingLeft - paddingRight
        if (width <= 0) return
        val lines = StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        val shown = when {
            lines.lineCount <= showingLine -> text
            expanded -> SpannableStringBuilder(text).append(" ").append(link(lessText, lessColor))
            else -> SpannableStringBuilder(text.subSequence(0,
                maxOf(0, lines.getLineEnd(showingLine - 1) - moreText.length - 4))).append("... ").append(link(moreText, moreColor))
        }
        updating = true
        super.setText(shown, BufferType.SPANNABLE)
        updating = false
    }

    private fun link(text: String, color: Int) =
        SpannableStringBuilder(text).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
