/*
 * A holder that shows a fixed string in tv_text; the string is given at construction and bind
 * ignores the position.
 */
package com.bratalia.music.adapter.rv.viewHolder

import android.view.View
import android.widget.TextView
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import kotlinx.android.extensions.LayoutContainer

class HeaderHolder(val view: View, val text: String) : BaseAdapter.BaseViewHolder(view), LayoutContainer {
    override fun bind(pos: Int) {
        view.findViewById<TextView>(R.id.tv_text).text = text
    }
}
