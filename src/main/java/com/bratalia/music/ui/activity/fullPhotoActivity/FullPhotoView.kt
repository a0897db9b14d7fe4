/*
 * Callbacks a full-photo screen receives: loaded photo info, messages after deleting, commenting
 * or rating, and the id of a deleted comment.
 */
package com.bratalia.music.ui.activity.fullPhotoActivity

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.photoItem.PhotoInfoResponse

interface FullPhotoView: PresenterDetachInterface, BasePresenterView {
    fun onGetPhoto(response: PhotoInfoResponse)
    fun onPostDeleteSuccess(message: String)
    fun onPostCommentSuccess(message: String)
    fun onRateSuccess(result: String)
    fun onDeleteCommentSuccess(commentId: String)
}
