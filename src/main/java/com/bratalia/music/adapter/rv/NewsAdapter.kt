/*
 * Renders feed posts as feed_item cards with poster, preview image, view count, age, rating and
 * comment count, and calls onLoad when the last card binds. A card tap sends its MediaPost to
 * onClick, and a tap on the poster area sends the user id to onUserClick. The adapter owns one
 * MediaPlayerImpl, and play and releasePlayer only forward to it.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.utils.player.MediaPlayerImpl
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.feed_item.view.*

class NewsAdapter(
    list: MutableList<MediaPost>,
    var onClick: (MediaPost) -> Unit,
    val onLoad: () -> Unit,
    var onUserClick: (String) -> Unit,
) : BaseAdapter<MediaPost, NewsAdapter.ViewHolder>(list) {

    // A single player serves the whole adapter rather than each row, so every play call goes
    // through this one instance.
    private val player: MediaPlayerImpl = MediaPlayerImpl()

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder {
        return ViewHolder(view)
    }

    fun play(url: String) {
        player.play(url)
    }

    fun releasePlayer() {
        player.releasePlayer()
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.feed_item
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view),
        LayoutContainer {
        override fun bind(pos: Int) {
            itemView.setOnClickListener { onClick(list[pos]) }

            // Paging hook: with 20 posts, binding position 19 calls onLoad, and it fires again
            // each time that row is rebound.
            if (pos == list.size - 1) onLoad()

            itemView.ll_user.setOnClickListener {
                list[pos]?.user?.userId?.let { onUserClick(it) }
            }

            itemView.iv_avatar.load(list[pos]?.user?.profilePictureUrl) {
                placeholder(R.drawable.ic_profile)
                error(R.drawable.ic_profile)
            }

            itemView.tv_sender.text = "By ${list[pos]?.user?.username}"
            // Visibility is reset on every bind because holders are reused, and a processing post
            // shows a fixed drawable instead of its preview.
            itemView.ep_video_view.visibility = View.GONE
            itemView.iv_main_image.visibility = View.VISIBLE
            if (list[pos]?.post?.isProcessing == true) {
                itemView.iv_main_image.setImageDrawable (itemView.resources.getDrawable(R.drawable.processing))
            } else {
                itemView.iv_main_image.load(list[pos]?.post?.previewImageUrl2) {
                    placeholder(R.drawable.no_preview)
                    error(R.drawable.no_preview)
                }
            }

            itemView.tv_is_recommended.visibility =
                if (list[pos].isRecommended ?: false) View.VISIBLE else View.GONE

            val createdOnAgo = list[pos]?.createdOnAgo
            itemView.tv_num_views.text = "${list[pos]?.post?.numViews} views • ${createdOnAgo}"
            // The average rating is halved before display: 8.0 shows as 4.0, and a missing rating
            // shows as 0.
            itemView.rating.rating = (list[pos]?.post?.performanceRating?.averageRating ?: 0f) / 2
            itemView.rating_sum.text = "(${list[pos]?.post?.performanceRating?.numRatings ?: 0f})"

            itemView.likes_count.text = "(${list[pos]?.post?.numComments ?: 0})"

            itemView.tv_title.text = list[pos]?.post?.title
        }
    }
}
