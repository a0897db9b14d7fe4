/*
 * A RecyclerView adapter base that works on its own mutable copy of the items. Each edit method
 * changes the copy and sends the matching notify call, so RecyclerView updates just the affected
 * rows. A subclass returns a layout id from getItemViewType; onCreateViewHolder inflates that id
 * and passes the view and the same id to createViewHolder. Holders bind by position.
 */
package com.bratalia.music.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

abstract class BaseAdapter<T : Comparable<T>, H : BaseAdapter.BaseViewHolder>(
    list: List<T>
) :
    RecyclerView.Adapter<H>() {

    /**
     * toMutableList makes a new list, so edits here do not reach the caller's list.
     */
    val list: MutableList<T> = list.toMutableList()

    /**
     * Set on the first onCreateViewHolder; reading it before any holder exists throws.
     */
    lateinit var cont: Context

    abstract override fun getItemViewType(position: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        cont = parent.context
        return createViewHolder(Companion.inflate(parent, viewType), viewType)
    }

    override fun onBindViewHolder(holder: H, position: Int) {
        holder.bind(position)
    }

    /**
     * Partial updates also run the full bind, then the payload bind, which does nothing unless a
     * holder overrides it.
     */
    override fun onBindViewHolder(holder: H, position: Int, payloads: MutableList<Any>) {
        holder.bind(position)
        holder.bind(position, payloads)
    }

    internal abstract fun createViewHolder(view: View, layoutId: Int): H

    /**
     * Only items present in the list are removed, each with its own notifyItemRemoved; each match
     * removes only the first equal item.
     */
    fun removeAll(removeIterator: Iterator<T>) {
        while (removeIterator.hasNext()) {
            val e = removeIterator.next()
            if (list.contains(e)) {
                remove(e)
            }
        }
    }

    /**
     * Skips items already in the list by equals and appends each new one with notifyItemInserted;
     * a value repeated in the iterator is added once, since the second check finds the first.
     */
    open fun addAll(addIterator: Iterator<T>) {
        while (addIterator.hasNext()) {
            val e = addIterator.next()
            if (!list.contains(e)) {
                add(e)
            }
        }
    }

    /**
     * No duplicate check, and one range notification: with 3 items, adding 2 sends
     * notifyItemRangeInserted(3, 2).
     */
    fun addAll(elements: List<T>) {
        val start = list.size
        list.addAll(elements)
        notifyItemRangeInserted(start, elements.size)
    }

    fun add(t: T) {
        add(t, list.size)
    }

    /**
     * pos must lie within 0..size, or list.add throws IndexOutOfBoundsException.
     */
    fun add(t: T, pos: Int) {
        list.add(pos, t)
        notifyItemInserted(pos)
    }

    /**
     * Reports an insertion at the first index of t; nothing is sent if t is absent.
     */
    private fun notifyByItem(t: T) {
        val posAdd = list.indexOf(t)
        if (posAdd >= 0) {
            notifyItemInserted(posAdd)
        }
    }

    /**
     * The index is taken before removal, so the notification names the row the item held; an
     * absent item changes nothing.
     */
    fun remove(t: T) {
        val posRemove = list.indexOf(t)
        list.remove(t)
        if (posRemove >= 0) {
            notifyItemRemoved(posRemove)
        }
    }

    fun removeAt(pos: Int) {
        list.removeAt(pos)
        notifyItemRemoved(pos)
    }

    fun clear() {
        list.clear()
        // notifyDataSetChanged redraws every row without item animations.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view),
        LayoutContainer {
        /**
         * Returning itemView lets the synthetic view lookups in subclasses search inside this
         * holder's view.
         */
        override val containerView: View?
            get() = itemView

        abstract fun bind(pos: Int)

        open fun bind(pos: Int, payloads: MutableList<Any>) {
        }
    }

    companion object {
        fun inflate(parent: ViewGroup, res: Int): View {
            return LayoutInflater.from(parent.context).inflate(res, parent, false)
        }
    }
}
