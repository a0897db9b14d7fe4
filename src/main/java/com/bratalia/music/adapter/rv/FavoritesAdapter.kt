/*
 * Binds favorited media posts into feed_item rows: the poster's avatar and name, the title, a
 * preview or processing image, a recommended badge, views and age, a star rating and a comment
 * count. Tapping the row passes the MediaPost to onClick, but only when it is non-null. Tapping
 * the user area passes the post's userId, which may be null, to onUserClick.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.favorites.ResultsItem
import com.bratalia.music.model.feeds.MediaPost
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.feed_item.view.*

class FavoritesAdapter(list: MutableList<ResultsItem>, var onClick: (MediaPost) -> Unit, var onUserClick: (String?) -> Unit) : BaseAdapter<ResultsItem, FavoritesAdapter.ViewHolder>(list) {

    override fun createViewHolder(view: View, layoutId: Int): ViewHolder = ViewHolder(view)

    inner class ViewHolder(override val containerView: View) : BaseViewHolder(containerView), LayoutContainer{

        override fun bind(pos: Int) {
            with(itemView) {

                setOnClickListener { list[pos].mediaPost?.let { onClick(it) } }

                ll_user.setOnClickListener { onUserClick(list[pos].mediaPost?.post?.userId) }

                iv_avatar.load(list[pos]?.mediaPost?.user?.profilePictureUrl) {
                    placeholder(R.drawable.ic_profile)
                    error(R.drawable.ic_profile)
                }

                tv_sender.text = "By " + list[pos].mediaPost?.user?.username

                tv_title.text = list[pos].mediaPost?.post?.title

                // Posts that are still processing get a fixed drawable instead of a network load
                // of the preview image.
                if (list[pos]?.mediaPost?.post?.isProcessing == true) {
                    iv_main_image.setImageDrawable(itemView.resources.getDrawable(R.drawable.processing))
                } else {
                    iv_main_image.load(list[pos]?.mediaPost?.post?.previewImageUrl2) {
                        placeholder(R.drawable.no_preview)
                        error(R.drawable.no_preview)
                    }
                }

                // GONE rather than INVISIBLE, so the badge takes up no space when the post is not
                // recommended.
                tv_is_recommended.visibility = if (list[pos]?.mediaPost?.isRecommended == true) View.VISIBLE else View.GONE

                tv_num_views.text = list[pos].mediaPost?.post?.numViews.toString() + " views • " + list[pos].mediaPost?.createdOnAgo

                // averageRating is halved for the star bar, e.g. 7.0 shows as 3.5 stars. A missing
                // rating shows 0.
                rating.rating = (list[pos].mediaPost?.post?.performanceRating?.averageRating?.div(2)
                        ?: 0F)
                // When numRatings is null the fallback is a Float, so the text reads "(0.0)"
                // rather than "(0)".
                rating_sum.text = "(${list[pos]?.mediaPost?.post?.performanceRating?.numRatings ?: 0F})"

                // The likes_count view shows the post's comment count, or 0 when it is absent.
                likes_count.text = "(${list[pos]?.mediaPost?.post?.numComments ?: 0})"
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.feed_item
    }
}
