/*
 * Lists users as item_user_messages rows with avatar and full name, passing the tapped User to
 * onClick. The layout id doubles as the view type, and bind reads the row's User from list[pos].
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.message_list.User
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_user_messages.view.*

class MessageUsersAdapter(
        list: MutableList<User>,
        var onClick: (User) -> Unit) : BaseAdapter<User, MessageUsersAdapter.ViewHolder>(list) {

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_user_messages
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view),
            LayoutContainer {
        override fun bind(pos: Int) {
            itemView.setOnClickListener { onClick(list[pos]) }

            // ic_profile fills the avatar while the image loads and also if loading fails.
            itemView.iv_avatar.load(list[pos].profilePictureUrl) {
                placeholder(R.drawable.ic_profile)
                error(R.drawable.ic_profile)
            }

            itemView.tv_name.text = list[pos].fullName
        }
    }
}
