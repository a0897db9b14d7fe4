package com.bratalia.music.ui.activity.fullPhotoActivity

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.photoItem.PhotoInfoResponse

interface FullPhotoView: PresenterDetachInterface, BasePresenterView {
    fun onGetPhoto(resp: PhotoInfoResponse)
    fun onPostDeleteSuccess(it: String)
    fun onPostCommentSuccess(it: String)
    fun onRateSuccess(it: String)
    /**
     * Unlike the other callbacks, this one gets the id of the removed comment.
     */
    fun onDeleteCommentSuccess(commentId: String)
}
