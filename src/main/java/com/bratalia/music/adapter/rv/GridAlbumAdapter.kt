/*
 * Shows albums as cards with a name, the creation date as dd/MM/yyyy, an image count and a cover
 * picture loaded through Coil. A tap reports the album's id, name and raw createdOn string. Null
 * names and dates are sent to the callback as empty strings.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.extentions.format
import com.bratalia.music.extentions.getDate
import com.bratalia.music.model.ResultsAlbumItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_albums.view.*

class GridAlbumAdapter(
    list: MutableList<ResultsAlbumItem>,
    var onClick: (id: String, name: String, date: String) -> Unit
) :
    BaseAdapter<ResultsAlbumItem, BaseAdapter.BaseViewHolder>(list) {
    inner class ViewHolder(containerView: View) : BaseViewHolder(containerView),
        LayoutContainer {
        init {
            // The listener is set once per holder and reads adapterPosition at click time, so it
            // reports whichever album the holder shows when tapped.
            containerView.setOnClickListener {
                onClick.invoke(
                    list[adapterPosition].album.id,
                    list[adapterPosition].album.name ?: "",
                    list[adapterPosition].album.createdOn ?: ""
                )
            }
        }

        override fun bind(pos: Int) {
            itemView.apply {
                tv_name.text = list[pos].album.name ?: ""
                // For an album with 12 images the line reads "<date> • 12 Photos". If createdOn is
                // null, the date part prints as "null".
                tv_date.text =
                    "${list[pos].album.createdOn?.getDate()?.format("dd/MM/yyyy")} \u2022 ${list[pos].album.imageCount} Photos"
                // The cover is the last entry of topPictures, and no_photo is shown if that load
                // fails. With no pictures, no request is made and the image view is left
                // unchanged.
                if (list[pos].topPictures.isNullOrEmpty().not()) {
                    iv_round_main.load(list[pos].topPictures?.last()?.url) {
                        error(R.drawable.no_photo)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_albums
    }

    override fun createViewHolder(v: View, viewType: Int): BaseViewHolder {
        return ViewHolder(v)
    }
}
