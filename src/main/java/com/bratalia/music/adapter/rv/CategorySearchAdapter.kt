/*
 * Shows search hits as Category rows, with a "Results:" heading over the first row only. A click
 * flips the row's choosen flag with no count limit and passes the item to onClick, which does
 * nothing unless a callback is given. It then redraws every row so the check icon and colors match
 * the flag.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import androidx.core.content.ContextCompat
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.Category
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_category.view.*

class CategorySearchAdapter(
    list: List<Category>,
    var onClick: (Category) -> Unit = {}
) : BaseAdapter<Category, CategorySearchAdapter.ViewHolder>(list) {

    internal override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_category
    }



    inner class ViewHolder(view: View) :
        BaseAdapter.BaseViewHolder(view), LayoutContainer {

        override fun bind(pos: Int) {

            itemView.run {

                // Only position 0 carries the heading; every other row hides it explicitly, so a
                // recycled first-row view does not repeat it.
                if (adapterPosition == 0) {
                    tv_alphabetic.text = "Results:"
                    tv_alphabetic.visibility = View.VISIBLE
                } else {
                    tv_alphabetic.visibility = View.GONE
                }


                tv_name.text = list[adapterPosition].name
                tv_name.setOnClickListener {

                    // Unlike CategoryAdapter, this toggles freely, so any number of items,
                    // including none, may end up chosen.
                    list[adapterPosition].choosen =
                        !list[adapterPosition].choosen
                    onClick(list[adapterPosition])

                    notifyDataSetChanged()
                }
                // Visibility and both colors are set on every bind because recycled views keep the
                // previous row's state.
                iv_check.visibility = if (list[adapterPosition].choosen) View.VISIBLE else View.GONE

                tv_name.setBackgroundColor(ContextCompat.getColor(context, if (list[adapterPosition].choosen) R.color.lightNavy else R.color.cardBg2))
                tv_name.setTextColor(ContextCompat.getColor(context, if (list[adapterPosition].choosen) R.color.white else R.color.drkGrey2))
            }
        }
    }


}
