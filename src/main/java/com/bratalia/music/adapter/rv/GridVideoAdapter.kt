/*
 * Shows video posts in a grid from PerfItem entries, each row using the item_videos layout. A row
 * shows the post title and then either a processing image or the first preview image loaded with
 * Coil behind a play icon. The tap listener is set once per ViewHolder in init and reads
 * adapterPosition at click time, so it follows the row's current position rather than the one it
 * was bound with.
 */
package com.bratalia.music.adapter.rv

import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.model.PerfItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_videos.view.*

class GridVideoAdapter(
    list: MutableList<PerfItem>,
    var onClick: (PerfItem) -> Unit = {}
) : BaseAdapter<PerfItem, GridVideoAdapter.ViewHolder>(list) {

    override fun getItemViewType(position: Int) = R.layout.item_videos

    override fun createViewHolder(view: View, viewType: Int) = ViewHolder(view)

    inner class ViewHolder(view: View) :
        BaseAdapter.BaseViewHolder(view),
        LayoutContainer {


        init {
            view.setOnClickListener {
                onClick(list[adapterPosition])
            }

        }

        override fun bind(pos: Int) {
            with(itemView) {
                // A missing post gives a null title, which clears the text view.
                tv_name.text = list[pos].post?.title


                // Only an explicit true counts as processing; a null post or a null flag goes to
                // the else branch.
                if (list[pos]?.post?.isProcessing == true)
                {  iv_main_vi.setImageResource(R.drawable.processing)
                    // The play icon is hidden while the processing image is shown.
                    ivPlay.visibility= View.GONE

                }
                else{
                    // The icon is set visible again because a recycled view may have been hidden
                    // by the processing branch.
                    ivPlay.visibility= View.VISIBLE

                    // With no preview url no load starts, and the image view keeps its earlier
                    // content.
                    list[pos].post?.previewImageUrl1?.let {
                        iv_main_vi.load(it) {
                        // In this branch isProcessing is not true, so both the placeholder and the
                        // error image resolve to no_preview.
                        placeholder(if (list[pos]?.post?.isProcessing==true) R.drawable.processing else R.drawable.no_preview)
                        error(if (list[pos]?.post?.isProcessing==true) R.drawable.processing else R.drawable.no_preview)
                        }
                    }

                }
            }


        }


    }

}
