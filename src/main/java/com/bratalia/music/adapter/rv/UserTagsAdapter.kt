/*
 * Shows users as rows of the find_users_item layout: each row loads the user's profile picture
 * with Coil, using the profile drawable as both placeholder and error image, and shows the full
 * name with the username in parentheses. Tapping a row passes that row's User to onClick.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import android.widget.ImageView
import coil.Coil
import coil.request.LoadRequestBuilder
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.message_list.User
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.find_users_item.view.*

class UserTagsAdapter(list: MutableList<User>,
                      var onClick: (User) -> Unit) : BaseAdapter<User, UserTagsAdapter.ViewHolder>(list) {
    inner class ViewHolder(view: View) : BaseViewHolder(view), LayoutContainer {
        override fun bind(pos: Int) {
            // The listener is set again on every bind, so a reused row reports the user at the
            // position it was last bound to.
            itemView.setOnClickListener { onClick(list[pos]) }
            with(itemView) {
                val photo: ImageView = iv_photo
                val loader = Coil.loader()
                val request = LoadRequestBuilder(photo.context, loader.defaults).data(list[pos].profilePictureUrl)
                request.target(photo)
                request.placeholder(R.drawable.ic_profile)
                request.error(R.drawable.ic_profile)
                loader.load(request.build())
                tv_name.text = list[pos].fullName.toString()
                // A username of "ann" is shown as "(ann)".
                tv_name1.text = "(".plus(list[pos].username).plus(")")
            }
        }
    }

    // Every position returns the same layout id, so all rows share one view type and one holder
    // class.
    override fun getItemViewType(position: Int) = R.layout.find_users_item
    override fun createViewHolder(view: View, layoutId: Int) = ViewHolder(view)
}
