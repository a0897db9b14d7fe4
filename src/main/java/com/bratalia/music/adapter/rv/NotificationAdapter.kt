/*
 * Shows notification items as rows that all use one layout. Each row loads the sender's avatar,
 * shows the content text in a colour chosen by its wording, and passes the item's notification to
 * onClick when tapped. Rows read their item by position from the list handed to BaseAdapter. When
 * the last row is bound, load is called so the caller can add more items to that same list.
 */
package com.bratalia.music.adapter.rv

import android.text.Html
import android.view.View

import com.bumptech.glide.Glide
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.notification.Notification
import com.bratalia.music.model.notification.ResultsItem

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.notification_item.view.*

class NotificationAdapter(
    list: MutableList<ResultsItem>, var onClick: (Notification?) -> Unit, var load : () -> Unit
) : BaseAdapter<ResultsItem, NotificationAdapter.ViewHolder>(list) {

    // Every row returns the same layout id, so createViewHolder can ignore layoutId.
    override fun getItemViewType(position: Int): Int {
        return R.layout.notification_item
    }

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view), LayoutContainer {
        override fun bind(pos: Int) {

            itemView.setOnClickListener {
                // The tap reads adapterPosition when it happens rather than the pos captured at
                // bind time.
                onClick(list[adapterPosition].notification)
            }
            Glide.with(itemView.context)
                .load(list[adapterPosition].notification?.sender?.profilePictureUrl)
                .error(R.drawable.ic_profile)
                .placeholder(R.drawable.ic_profile)
                .into(itemView.iv_avatar)
            // The match ignores case, so "Started FOLLOWING you" picks the first colour and any
            // other content picks the second.
            if (list[pos].contentStr!!.contains("follow", true)) {
                // Dots are stripped from the content, and spaces in the time text become &nbsp; so
                // that phrase never wraps mid-way.
                itemView.tv_name.text =
                    Html.fromHtml("<span style='color:#91a0b6'>${list[pos].contentStr?.replace(".","")}</span>"+" "+list[pos].createdOnAgo?.replace(" ","&nbsp;"))
            }else{
                itemView.tv_name.text =
                    Html.fromHtml("<span style='color:#0cc7f2'>${list[pos].contentStr?.replace(".","")}</span>"+" "+list[pos].createdOnAgo?.replace(" ","&nbsp;"))

            }
            // With 20 items, binding pos 19 calls load, and it calls load again each time that row
            // is re-bound.
            if (pos == list.size - 1)
                load()
        }
    }
}
