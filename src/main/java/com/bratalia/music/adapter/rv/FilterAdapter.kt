/*
 * Shows filter options as rows with a title, an optional first-letter header and a check mark, and
 * tracks which are chosen through each FilterModel's choosen flag. The list itself holds the
 * selection state. A tap changes the flags and then redraws every row. chosenList reads the
 * current selection back from those flags. isSingle decides whether a tap first clears the other
 * choices, and type decides whether letter headers may show at all.
 */
package com.bratalia.music.adapter.rv

import android.annotation.SuppressLint
import android.view.View
import androidx.core.content.ContextCompat
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.FilterModel
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_category.view.*

class FilterAdapter(
    list: MutableList<FilterModel>,
    var isSingle: Boolean,
    var type: FilterMenuFragment.FilterEnum
) : BaseAdapter<FilterModel, FilterAdapter.ViewHolder>(list) {
    inner class ViewHolder(containerView: View) : BaseViewHolder(containerView),
        LayoutContainer {
        @SuppressLint("SetTextI18n")
        override fun bind(pos: Int) {
            itemView.apply {
                // The letter header is shown only on the first item of each starting letter
                if (adapterPosition != 0 && list[adapterPosition].title[0] == list[adapterPosition - 1].title[0]) {
                    tv_alphabetic.visibility = View.GONE
                } else {
                    tv_alphabetic.text = list[adapterPosition].title[0].toString()
                    // Only SPECIALITY and GENRE lists show headers, so other types hide them even
                    // at a letter change.
                    if (type == FilterMenuFragment.FilterEnum.SPECIALITY || type == FilterMenuFragment.FilterEnum.GENRE) {
                        tv_alphabetic.visibility = View.VISIBLE
                    } else {
                        tv_alphabetic.visibility = View.GONE
                    }
                }
                tv_name.text = list[adapterPosition].title
                tv_name.setOnClickListener {
                    // In single-choice mode every chosen item, this one included, is cleared before
                    // the toggle, so a tap always leaves exactly this item chosen and never deselects
                    // it. Otherwise a tap toggles this item alone.
                    if (isSingle) clearAll()
                    list[adapterPosition].choosen = !list[adapterPosition].choosen
                    // The whole list is redrawn, not just this row, because single-choice mode may
                    // have cleared flags on other rows.
                    notifyDataSetChanged()
                }
                // The check mark, background and text colour all follow the same choosen flag, so
                // a row's look always matches its model.
                iv_check.visibility = if (list[adapterPosition].choosen) View.VISIBLE else View.GONE
                tv_name.setBackgroundColor(
                    ContextCompat.getColor(
                        this.context,
                        if (list[adapterPosition].choosen) R.color.lightNavy else R.color.cardBg2
                    )
                )
                tv_name.setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        if (list[adapterPosition].choosen) R.color.white else R.color.drkGrey2
                    )
                )
            }
        }
    }

    override fun createViewHolder(v: View, viewType: Int): ViewHolder {
        return ViewHolder(v)
    }

    // Iterates over the snapshot returned by chosenList, so flags can be changed while looping. It
    // does not refresh any rows, so the caller has to notify the adapter afterwards.
    fun clearAll() {
        chosenList.forEach {
            it.choosen = false
        }
    }

    // Recomputed from list on every read, so it is never stale. Each read costs a full scan and
    // returns a new list.
    val chosenList: List<FilterModel>
    get() = list.filter {
        it.choosen
    }

    // Every row uses the same layout id as its view type.
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_category
    }
}
