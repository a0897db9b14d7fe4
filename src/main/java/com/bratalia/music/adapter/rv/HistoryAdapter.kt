/*
 * Lists viewing history entries in the history_item layout, in two forms. An entry with a user
 * shows that user's last profile image, full name and viewed date. An entry without one describes
 * a viewed video from mediaPost: a processing image or a preview loaded with Coil, the owner's
 * name, and an HTML status line. Taps pass the bound entry to onClick.
 */
package com.bratalia.music.adapter.rv

import android.text.Html
import android.text.TextUtils
import android.view.View
import coil.api.load
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.extentions.getStringNormalDateSlash
import com.bratalia.music.model.history.ResultsItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.history_item.view.*

class HistoryAdapter(
    list: MutableList<ResultsItem>,
    var onClick: (ResultsItem) -> Unit,
    val onLoad: () -> Unit
) : BaseAdapter<ResultsItem, HistoryAdapter.ViewHolder>(list) {

    override fun getItemViewType(position: Int) = R.layout.history_item

    override fun createViewHolder(view: View, viewType: Int) = ViewHolder(view)

    inner class ViewHolder(view: View) :
        BaseAdapter.BaseViewHolder(view),
        LayoutContainer {
        override fun bind(pos: Int) {
            // The listener captures pos at bind time, like the other adapters here.
            itemView.setOnClickListener {
                onClick(list[pos])
            }
            with(itemView) {
                // Whether the entry has a user decides which of the two forms the row shows.
                if (list[pos].user != null) {

                    // lastOrNull takes the final profile image and gives null rather than throwing
                    // when the list is empty.
                    iv_avatar.load(list[pos].user?.profileImages?.lastOrNull()?.url) {
                        placeholder(R.drawable.ic_profile)
                        error(R.drawable.ic_profile)
                    }
                    tv_name.text = list[pos].user?.fullName
                    // A null createdOn prints as the word null inside the template.
                    tv_status.text = "Viewed on : ${list[pos].createdOn?.getStringNormalDateSlash() }"
                } else {
                    // Only an explicit true selects the processing image; a null at any step falls
                    // to the preview branch.
                    if (list[pos]?.mediaPost?.post?.isProcessing == true)
                    {
                        iv_avatar.setImageDrawable(resources.getDrawable(R.drawable.processing));
                    }
                    else{
                        // A non-null previewImageUrl1 gates the load of previewImageUrl2. Without
                        // it no load starts, and the avatar keeps its previous image.
                        list[pos].mediaPost?.post?.previewImageUrl1?.let {
                            iv_avatar.load(list[pos].mediaPost?.post?.previewImageUrl2) {
                                placeholder(R.drawable.no_preview)
                                error(R.drawable.no_preview)
                            }
                        }
                    }



                    // The name comes from the media post's user, because the entry's own user is
                    // null in this branch. Html.fromHtml then builds the status from markup: the
                    // title in blue, a line break, and then the date. A null title or date is
                    // concatenated as the word null.
                    tv_name.text = list[pos].mediaPost?.user?.fullName
                    // The title is escaped so that it is shown as text inside the markup
                    tv_status.text = Html.fromHtml("Viewed video "+"<span style='color:#00A4FB'>" + list[pos].mediaPost?.post?.title?.let { TextUtils.htmlEncode(it) }+"</span>" +" <br></br>"+list[pos].createdOn?.getStringNormalDateSlash() )
                }
            }
        }
    }

}
