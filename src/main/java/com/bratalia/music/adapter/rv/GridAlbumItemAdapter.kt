/*
 * Shows a grid of photos. Each cell loads its PhotoItem url with Coil, and a tap hands that
 * PhotoItem to onClick, which does nothing by default.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.PhotoItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.album_detail_photo_item.view.*

class GridAlbumItemAdapter(
    list: MutableList<PhotoItem>,
    var onClick: (PhotoItem) -> Unit = {}
) :
    BaseAdapter<PhotoItem, GridAlbumItemAdapter.ViewHolder>(list) {
    inner class ViewHolder(containerView: View) : BaseViewHolder(containerView),
        LayoutContainer {
        override fun bind(pos: Int) {
            itemView.apply {
                // The listener is replaced on each bind, so it captures the pos given to that
                // bind.
                setOnClickListener {
                    onClick.invoke(list[pos])
                }
                // A null or empty url starts no load, leaving the image view unchanged.
                if (list[pos].url.isNullOrEmpty().not()) {
                    iv_main.load(list[pos].url) {}
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.album_detail_photo_item
    }

    override fun createViewHolder(v: View, viewType: Int): ViewHolder {
        return ViewHolder(v)
    }
}
