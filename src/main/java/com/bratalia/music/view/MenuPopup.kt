/*
 * Builds one PopupWindow from a layout and wires click listeners across its whole view tree once,
 * during init. show can then open that same window any number of times.
 */
package com.bratalia.music.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A small popup menu made from a layout: a click on any of its views with an id reports that id
 * to the listener and closes the popup.
 */
class MenuPopup(context: Context, layoutRes: Int, private val listener: PopupMenuCustomOnClickListener) {

    interface PopupMenuCustomOnClickListener {
        fun onClick(item: Int)
    }

    /**
     * The layout is inflated without a parent, so its root's layout params are dropped and the
     * window simply wraps its content.
     */
    private val popupWindow = PopupWindow(
        LayoutInflater.from(context).inflate(layoutRes, null),
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    init {
        setItemsClick(popupWindow.contentView)
    }

    private fun setItemsClick(view: View) {
        // A view without an id gets no listener, but its children are still visited. A ViewGroup
        // with an id gets a listener too.
        if (view.id != View.NO_ID) {
            view.setOnClickListener {
                listener.onClick(it.id)
                popupWindow.dismiss()
            }
        }
        if (view is ViewGroup) {
            // Recursion reaches nested groups at any depth.
            for (i in 0 until view.childCount) setItemsClick(view.getChildAt(i))
        }
    }

    /**
     * Shows the popup under the anchor. With flag set it takes focus, so a touch outside or Back
     * closes it.
     */
    fun show(anchor: View, flag: Boolean) {
        popupWindow.isFocusable = flag
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(anchor)
    }
}
