/*
 * Shows photos in a grid from PhotoItem entries; each row uses the item_imagges layout and has
 * Coil load the entry's url into its image view. Taps report the row's PhotoItem to the onClick
 * callback.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.PhotoItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_imagges.view.*

class GridPhotoAdapter (
    list: MutableList<PhotoItem>,
    var onClick: (PhotoItem) -> Unit,
) : BaseAdapter<PhotoItem, BaseAdapter.BaseViewHolder>(list) {
    // The layout id is also the view type, so all rows share one type.
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_imagges
    }

    override fun createViewHolder(view: View, viewType: Int): BaseAdapter.BaseViewHolder = ViewHolder(view)


    inner class ViewHolder(view: View) :
        BaseAdapter.BaseViewHolder(view),
        LayoutContainer {

        override fun bind(pos: Int) {
            with(itemView) {
                // The listener captures pos when the row is bound, so a tap reports the item that
                // was at that position at bind time.
                this.setOnClickListener { onClick(list[pos]) }
                val url = list[pos].url

                // A null or empty url starts no load, so the image view keeps whatever it showed
                // before.
                if (!url.isNullOrEmpty()) {
                    iv_main_grid.load(list[pos].url) {
                        // The gray color shows while loading, and no_photo shows if the load
                        // fails.
                        placeholder(R.color.gray71)
                        error(R.drawable.no_photo)
                    }
                }


            }
        }
    }
}
