/*
 * Binds comment items into comment_item rows showing avatar, name, tag-highlighted text and
 * relative time. A long press opens a delete popup only on comments written by the signed-in user,
 * and choosing an item in it hands the comment to onDelete. Tapping an avatar hands the
 * commenter's id to onClick. The tags list supplies the usernames that getTagsString marks inside
 * each comment's text.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.ShortUser
import com.bratalia.music.model.comments.ResultsItem
import com.bratalia.music.utils.getTagsString
import com.bratalia.music.view.MenuPopup
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.comment_item.view.*

open class CommentsAdapter(list: MutableList<ResultsItem>, var onClick: (String) -> Unit, var onDelete: (ResultsItem) -> Unit, var tags: List<ShortUser>) : BaseAdapter<ResultsItem, CommentsAdapter.ViewHolder>(list) {

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder = ViewHolder(view)

    fun openCustomPopup(v: View, position: Int) {
        // adapterPosition is -1 (RecyclerView.NO_POSITION) when the row is being removed or is not
        // laid out yet, so no popup is built then.
        if (position != -1) {
            val popup = MenuPopup(v.context, R.layout.popup_custom_layout, object : MenuPopup.PopupMenuCustomOnClickListener {
                // Any item chosen in the popup triggers deletion of the comment at the position
                // captured from the long press.
                override fun onClick(item: Int) {
                    onDelete.invoke(list[position])
                }
            })
            // Only the author of the comment gets the popup
            if(list[position].user?.userId == PaperIO.authCred?.id)
                popup.show(v, true)

        }
    }

    inner class ViewHolder(override val containerView: View) : BaseViewHolder(containerView), LayoutContainer {

        init {
            itemView.setOnLongClickListener { v ->
                openCustomPopup(v, adapterPosition)
                return@setOnLongClickListener true
            }
        }

        override fun bind(pos: Int) {
            with(itemView) {
                iv_avatar.setOnClickListener { list[pos].comment?.userId?.let { onClick(it) } }
                iv_avatar.load(list[pos].user?.profilePictureUrl) {
                    placeholder(R.drawable.ic_profile)
                    error(R.drawable.ic_profile)
                }
                // Falls back to username only when fullName is null, not when it is an empty
                // string.
                tv_name.text = list[pos].user?.fullName?:list[pos].user?.username
                // Each tag username becomes a mention string, e.g. bob becomes "@bob". A null
                // comment text is rendered as an empty string.
                tv_status.text = getTagsString(list[pos].comment?.text ?: "", context, ArrayList(tags.map { it.username }.flatMap { listOf("@$it") }))
                tv_time.text = list[pos]?.createdOnAgo
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.comment_item
    }

}
