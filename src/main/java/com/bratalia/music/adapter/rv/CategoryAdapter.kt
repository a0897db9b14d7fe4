/*
 * Lists Category items as rows under alphabetic headers and lets the user pick between one and
 * amount of them. Each bind reads the row's Category through adapterPosition and sets the check
 * icon and colors from choosen. It also sets a click listener that flips choosen, reports the item
 * through onClick, then calls notifyDataSetChanged so that every row is redrawn from the shared
 * list.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import androidx.core.content.ContextCompat
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.Category
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_category.view.*

class CategoryAdapter(size: Int, list: List<Category>, var onClick: (Category) -> Unit) : BaseAdapter<Category, CategoryAdapter.ViewHolder>(list) {

    // Upper bound on how many items may be chosen at once.
    val amount: Int = size

    internal override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    // Counted over the whole list on each access, so it reflects toggles made on any row.
    val selectedSize: Int
        get() = list.filter { it.choosen }.size

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_category
    }

    inner class ViewHolder(view: View) :
        BaseAdapter.BaseViewHolder(view), LayoutContainer {

        override fun bind(pos: Int) {

            itemView.run {

                // A header letter shows only where the first character differs from the row above:
                // "Bossa" after "Blues" hides it, while "Country" after "Bossa" shows "C".
                if (adapterPosition != 0 && list[adapterPosition].name[0] == list[adapterPosition - 1].name[0]) {
                    tv_alphabetic.visibility = View.GONE
                } else {
                    tv_alphabetic.text = list[adapterPosition].name[0].toString()
                    tv_alphabetic.visibility = View.VISIBLE
                }

                tv_name.text = list[adapterPosition].name
                // keeps at least one item selected and at most `amount`
                tv_name.setOnClickListener {
                    // Taken before the toggle, so both limits below compare against the count as
                    // it stood before the click.
                    val selected = selectedSize

                    if (list[adapterPosition].choosen) {
                        // Unchoosing the only chosen item is ignored, so a click never brings the
                        // count to zero.
                        if (selected == 1) return@setOnClickListener

                        list[adapterPosition].choosen =
                            !list[adapterPosition].choosen
                        onClick(list[adapterPosition])
                        notifyDataSetChanged()
                    } else if (selected < amount) {
                        list[adapterPosition].choosen =
                            !list[adapterPosition].choosen
                        onClick(list[adapterPosition])
                        notifyDataSetChanged()
                    }
                }
                // Icon and colors are set on every bind because recycled views still carry the
                // previous row's state.
                iv_check.visibility = if (list[adapterPosition].choosen) View.VISIBLE else View.GONE

                tv_name.setBackgroundColor(ContextCompat.getColor(context, if (list[adapterPosition].choosen) R.color.lightNavy else R.color.cardBg2))
                tv_name.setTextColor(ContextCompat.getColor(context, if (list[adapterPosition].choosen) R.color.white else R.color.drkGrey2))
            }
        }

    }


}
