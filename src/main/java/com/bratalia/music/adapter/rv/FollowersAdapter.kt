/*
 * Lists follow relations, with an avatar, username and a relative "Followed:" or "Following:" time
 * on each row. A tap passes the row's user id to onClick. Binding the final row calls load to
 * request more data. isFollower picks both the label and the row layout, so the holder's views
 * must exist in both layouts.
 */
package com.bratalia.music.adapter.rv

import android.annotation.SuppressLint
import android.view.View
import com.bumptech.glide.Glide
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.extentions.getDate
import com.bratalia.music.extentions.humanizeDiff
import com.bratalia.music.model.follower.ResultsItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.follower_item.view.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class FollowersAdapter(
    var isFollower: Boolean,
    list: MutableList<ResultsItem>,
    var onClick: (String?) -> Unit,
    var load: () -> Unit
) : BaseAdapter<ResultsItem, FollowersAdapter.ViewHolder>(list) {
    inner class ViewHolder(containerView: View) : BaseViewHolder(containerView),
        LayoutContainer {
        @SuppressLint("SetTextI18n")
        override fun bind(pos: Int) {
            itemView.setOnClickListener {
                // The id comes from an optional user, so onClick may receive null.
                onClick.invoke(list[pos].user?.id)
            }
            itemView.apply {
                // Uses the last entry of profileImages. With no user or no images the URL is null.
                Glide.with(context)
                    .load(list[adapterPosition].user?.profileImages?.lastOrNull()?.url)
                    .into(iv_avatar)
                tv_name.text = list[adapterPosition].user?.username
                val followDate =
                    (if (isFollower) list[pos].follow?.createdOn else list[pos].follow?.createdOn)?.getDate()
                val nowTime = DateTime.now(DateTimeZone.forID("GMT+0"))
                val now = DateTime.now(DateTimeZone.forID("GMT+0")).toDate()
                // If createdOn is missing, the template text ends in "null", because string
                // concatenation prints null as text.
                tv_status.text = if (isFollower) {
                    "Followed: " + (list[pos].follow?.createdOn?.humanizeDiff())
                } else {
                    "Following: " + (list[pos].follow?.createdOn?.humanizeDiff())
                }
                // Binding the last item asks for the next page
                if (pos == list.size - 1) {
                    // This runs again every time the last row is rebound, for example after
                    // scrolling back to it, so load must tolerate repeated calls.
                    load.invoke()
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return type
    }

    override fun createViewHolder(v: View, viewType: Int): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * When isFollower is false, the history_item layout has to contain the same iv_avatar, tv_name
     * and tv_status ids that bind uses.
     */
    val type: Int
    get() = if (isFollower) R.layout.follower_item else R.layout.history_item
}
