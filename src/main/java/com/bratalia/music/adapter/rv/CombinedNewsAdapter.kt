/*
 * Binds a mixed list of search results into two row layouts, one for users and one for feed posts.
 * getItemViewType maps each item's type string to a layout id, and createViewHolder turns that id
 * back into the matching holder. Each holder's bind reads the item straight from the shared list
 * by position and wires row clicks to onClick. User avatars load through Glide and feed images
 * through Coil. A feed row bound at the last position calls onLoad.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import coil.Coil
import coil.request.LoadRequestBuilder
import com.bumptech.glide.Glide
import com.esotericsoftware.minlog.Log
import com.google.android.exoplayer2.ui.PlayerView
import com.makeramen.roundedimageview.RoundedImageView
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.base.BaseAdapter.BaseViewHolder
import com.bratalia.music.model.search.SearchResponse
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer

/**
 * The list goes to BaseAdapter, and both holders index into it, so a position must stay valid for
 * the list as it stands when bind runs; onClick and onLoad are vars and can be swapped after
 * construction.
 */
class CombinedNewsAdapter(
    list: MutableList<SearchResponse>,
    var onClick: (SearchResponse) -> Unit,
    var onLoad: () -> Unit
) : BaseAdapter<SearchResponse, BaseViewHolder>(list) {

    /**
     * viewType here is the layout id returned by getItemViewType, so only item_combined_user gets
     * a user holder and every other id falls through to the feed holder.
     */
    override fun createViewHolder(view: View, viewType: Int): BaseViewHolder {
        return if (viewType == R.layout.item_combined_user) ViewHolderUser(view)
        else ViewHolderFeed(view)
    }

    /**
     * Only the exact string "user" picks the user layout; "post", any other value, or a null type
     * all map to feed_item.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list[position].type) {
            "user" -> R.layout.item_combined_user
            else -> R.layout.feed_item
        }
    }


    inner class ViewHolderUser(view: View) : BaseViewHolder(view), LayoutContainer {
        /**
         * The first block blanks every text field so a reused row starts empty before this item's
         * values are written.
         */
        override fun bind(pos: Int) {
            itemView.setOnClickListener { onClick.invoke(list[pos]) }
            itemView.apply {

                // Any exception from a view lookup or the Glide call is logged, and bind still
                // goes on to fill in the name and details below.
                try {
                    val tvName: TextView = findViewById(R.id.tv_name)
                    tvName.text = ""

                    val tvStatus: TextView = findViewById(R.id.tv_status)
                    tvStatus.text = ""

                    val tvSpeciality: TextView = findViewById(R.id.tv_speciality)
                    tvSpeciality.text = ""

                    val tvGender: TextView = findViewById(R.id.tv_gender)
                    tvGender.text = ""
                    val result = list[pos].user
                    // A null or empty image list gives an empty URL, so the placeholder replaces
                    // the previous user's avatar.
                    val url = result?.profileImages?.lastOrNull()?.url ?: ""
                    Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.ic_profile)
                        .into(findViewById<CircleImageView>(R.id.iv_avatar))
                } catch (e: Exception) {
                    Log.error(e.localizedMessage)
                }
                val tvName: TextView = findViewById(R.id.tv_name)
                // A null user or fullName leaves the name view empty.
                tvName.text = list[pos].user?.fullName
                // status ends up as the location name plus a trailing space, or stays empty when
                // locationName is null.
                var status = ""

                if (list[pos].user?.ageInYears != null)
                    "Age: ${list[pos].user?.ageInYears} "
                if (list[pos].user?.gender != null) {
                    list[pos].user?.gender
                }
                if (list[pos].user?.locationName != null) {
                    status = "${list[pos].user?.locationName} "
                }
                val tvStatus: TextView = findViewById(R.id.tv_status)
                tvStatus.text = status
                tvStatus.visibility = if (tvStatus.text.isEmpty()) View.GONE else View.VISIBLE
                tvStatus.visibility = View.GONE

                // Indexing throws when fewer than two category entries exist (none when they are
                // null); the catch then leaves the text cleared above, so the visibility checks
                // below hide those views.
                try {
                    val tvSpeciality: TextView = findViewById(R.id.tv_speciality)
                    tvSpeciality.text =
                        "${list[pos].user?.categoryValues.orEmpty()[0].name}: ${
                            list[pos].user?.categoryValues?.get(
                                0
                            )?.values?.joinToString()
                        }"

                    val tvGender: TextView = findViewById(R.id.tv_gender)
                    tvGender.text =
                        "${list[pos].user?.categoryValues.orEmpty()[1].name}: ${
                            list[pos].user?.categoryValues?.get(
                                1
                            )?.values?.joinToString()
                        }"
                } catch (e: Exception) {
                }
                // Visibility is set after the try, so it reflects either the filled-in text or the
                // text cleared at the top when indexing failed.
                val tvGender: TextView = findViewById(R.id.tv_gender)
                tvGender.visibility = if (tvGender.text.isEmpty()) View.GONE else View.VISIBLE

                val tvSpeciality: TextView = findViewById(R.id.tv_speciality)
                tvSpeciality.visibility =
                    if (tvSpeciality.text.isNotEmpty()) View.VISIBLE else View.GONE

            }
        }
    }

    /**
     * Feed rows show the poster, a preview image, view count, age, rating, comment count and title
     * of mediaPost.
     */
    inner class ViewHolderFeed(view: View) : BaseViewHolder(view), LayoutContainer {
        override fun bind(pos: Int) {
            itemView.setOnClickListener { onClick.invoke(list[pos]) }

            // With 20 items, binding position 19 calls onLoad, and it does so on every rebind of
            // that row, so the callback can run more than once for the same end of list.
            if (pos == list.size - 1)
                onLoad.invoke()

            itemView.apply {
                val ivAvatar = findViewById<CircleImageView>(R.id.iv_avatar)
                val avatarLoader = Coil.loader()
                // A null profilePictureUrl still goes through Coil, and the placeholder and error
                // drawables both fall back to ic_profile.
                avatarLoader.load(
                    LoadRequestBuilder(ivAvatar.context, avatarLoader.defaults)
                        .data(list[pos].mediaPost?.user?.profilePictureUrl)
                        .apply {
                            target(ivAvatar)
                            placeholder(R.drawable.ic_profile)
                            error(R.drawable.ic_profile)
                        }
                        .build()
                )
                findViewById<TextView>(R.id.tv_sender).text = "By " + list[pos].mediaPost?.user?.username
                val videoView = findViewById<PlayerView>(R.id.ep_video_view)
                // Each bind hides the video view and shows the preview, so a reused row never
                // keeps another item's visibility state.
                videoView.visibility = View.GONE
                val ivPreview = findViewById<RoundedImageView>(R.id.iv_main_image)
                ivPreview.visibility = View.VISIBLE
                // Only an explicit true shows the processing drawable; false or a null post goes
                // to the Coil load, which shows no_preview while loading or on error.
                if (list[pos].mediaPost?.post?.isProcessing == true) {
                    ivPreview.setImageDrawable(
                        resources.getDrawable(R.drawable.processing)
                    )
                } else {
                    val previewLoader = Coil.loader()
                    previewLoader.load(
                        LoadRequestBuilder(ivPreview.context, previewLoader.defaults)
                            .data(list[pos].mediaPost?.post?.previewImageUrl1)
                            .apply {
                                target(ivPreview)
                                placeholder(R.drawable.no_preview)
                                error(R.drawable.no_preview)
                            }
                            .build()
                    )
                }
                // With numViews 42 and createdOnAgo "2 days ago", this gives "42 views • 2 days
                // ago"; missing values are replaced by a single space.
                findViewById<TextView>(R.id.tv_num_views).text =
                    (list[pos].mediaPost?.post?.numViews ?: " ")
                        .toString() + " views" + " " + "\u2022" + " " + (list[pos].mediaPost?.createdOnAgo ?: " ")

                val ratingBar=findViewById<RatingBar>(R.id.rating)
                var ratingBarValue = list[pos].mediaPost?.post?.performanceRating?.averageRating
                // averageRating is halved before it reaches the bar, so 8.0 shows as 4.0 stars; a
                // missing rating shows as 0.
                if(ratingBarValue == null) ratingBarValue = 0.0F else ratingBarValue = ratingBarValue/2
                ratingBar.rating = ratingBarValue
                var ratingSum=findViewById<TextView>(R.id.rating_sum)
                ratingSum.text = list[pos].mediaPost?.post?.performanceRating?.numRatings?.toString() ?: "0.0"

                // likes_count shows numComments, and "0" when it is missing.
                findViewById<TextView>(R.id.likes_count).text =
                    list[pos].mediaPost?.post?.numComments?.toString() ?: 0.toString()

                findViewById<TextView>(R.id.tv_title).text = list[pos].mediaPost?.post?.title
            }
        }
    }
}
