/*
 * Renders chat summaries as follower_item rows showing the other user's avatar, username,
 * last-message date and an unread badge. getItemViewType returns the layout id itself as the view
 * type, createViewHolder wraps each row in a ViewHolder, and bind fills it from list[pos], routing
 * taps to onClick.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import androidx.core.view.isVisible
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.extentions.getStringNormalDate
import com.bratalia.music.model.message_list.ChatResultsItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.follower_item.view.*

class MessageListAdapter(
        list: MutableList<ChatResultsItem>,
        var onClick: (ChatResultsItem) -> Unit
) : BaseAdapter<ChatResultsItem, MessageListAdapter.ViewHolder>(list) {

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.follower_item
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view),
        LayoutContainer {
        override fun bind(pos: Int) {
            itemView.setOnClickListener { onClick(list[pos]) }

            itemView.iv_avatar.load(list[adapterPosition].user?.profilePictureUrl) {
                placeholder(R.drawable.ic_profile)
                error(R.drawable.ic_profile)
            }

            // A null unread count becomes 0, so the badge appears only for a positive count: 3
            // shows it, while 0 or null hides it.
            itemView.tv_chat_badge?.isVisible = (list[pos].numUnread ?: 0) > 0
            itemView.tv_chat_badge.text = " "

            itemView.tv_name.text = list[pos].user?.username
            itemView.tv_status.text = list[pos]. lastMessageOn?.getStringNormalDate()
        }
    }
}
