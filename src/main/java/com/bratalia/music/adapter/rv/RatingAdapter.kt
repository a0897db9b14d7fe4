/*
 * Lists the ratings on a post. Each row shows the rater's avatar, name, star value and a relative
 * time, and a tap reports the rater's user id to onClick. Rows read their item by bind position
 * from the list given to BaseAdapter.
 */
package com.bratalia.music.adapter.rv

import android.view.View

import coil.api.load

import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.extentions.humanizeDiff
import com.bratalia.music.model.postItem.ResultsItem

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.rating_item.view.*

class RatingAdapter(
    list: MutableList<ResultsItem>, var onClick: (String) -> Unit
) : BaseAdapter<ResultsItem, RatingAdapter.ViewHolder>(list) {

    override fun getItemViewType(position: Int): Int {
        return R.layout.rating_item
    }

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view), LayoutContainer {
        override fun bind(pos: Int) {
            itemView.setOnClickListener {
                // Taps do nothing when the rating has no userId.
                list[pos].rating?.userId?.let { onClick(it) }
            }
            itemView.iv_avatar.load(list[pos].user?.profilePictureUrl) {
                placeholder(R.drawable.ic_profile)
                error(R.drawable.ic_profile)
            }
            // fullName wins, and username is used only when fullName is null.
            itemView.tv_name.text =
                list[pos].user?.fullName ?: list[pos].user?.username

            // The stored value is halved for the bar, so 7 shows as 3.5 stars, and a missing
            // rating shows 0.
            itemView.rating.rating =
                list[pos].rating?.rating?.div(2.0f) ?: 0.0f
            itemView.tv_time.text = list[pos].rating?.createdOn?.humanizeDiff()

        }

    }

}
