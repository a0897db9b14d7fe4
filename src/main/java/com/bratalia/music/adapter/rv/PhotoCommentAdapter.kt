/*
 * Keeps all of CommentsAdapter's behaviour for photo comments and changes only the layout that
 * every row is inflated from. The list, callbacks and tags are passed through unchanged.
 */
package com.bratalia.music.adapter.rv

import com.bratalia.music.R
import com.bratalia.music.model.ShortUser
import com.bratalia.music.model.comments.ResultsItem

class PhotoCommentAdapter(
    list: MutableList<ResultsItem>,
    onClick: (String) -> Unit,
    onDelete: (ResultsItem) -> Unit,
    tags: List<ShortUser>
) : CommentsAdapter(list, onClick, onDelete, tags) {

    override fun getItemViewType(position: Int): Int {
        return R.layout.comment_item_photo
    }
}
