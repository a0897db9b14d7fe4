/*
 * Declares the success callbacks for the performance detail screen, with no failure callbacks
 * declared here; results arrive as typed response models, as plain strings, or, for comment
 * deletion, as a comment id.
 */
package com.bratalia.music.ui.fragment.performance_detail

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.comments.CommentsResponse
import com.bratalia.music.model.postItem.PostResponse

interface PerformanceDetailView : PresenterDetachInterface, BasePresenterView {
    fun onAddToHistorySuccess(response: SuccessResponse)

    /**
     * Takes only the comment id and no response model, unlike onDeletePostSuccess, which takes a
     * string.
     */
    fun onDeleteCommentSuccess(commentId: String)

    fun onGetCommentsSuccess(response: CommentsResponse)

    fun onGetList(listResponse: PerfResponse)

    fun onPostLikeSuccess(result: String)

    fun onRateSuccess(success: String)

    fun onGetPostInfoSuccess(response: PostResponse)

    fun onPostCommentSuccess(message: String)

    fun onUpdatePostSuccess(result: String)

    fun onReportPostSuccess(response: SuccessResponse)

    fun onDeletePostSuccess(response: String)

    fun onVideoViewedSuccess(response: String)

}
