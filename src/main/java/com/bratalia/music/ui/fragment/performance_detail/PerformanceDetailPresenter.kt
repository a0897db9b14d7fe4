/*
 * Connects the performance detail view to the network API and to one media player. Each network
 * method launches a coroutine on the inherited scope and forwards its arguments to one api call.
 * That call gets two lambdas: one hands the result to the matching view success callback, and the
 * other sends the error to view.onError. Because the view is reached with ?., a null view at
 * callback time means the result is dropped. The playback methods pass straight through to the
 * single MediaPlayerImpl that this presenter owns.
 */
package com.bratalia.music.ui.fragment.performance_detail

import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.requests.UpdatePostRequest
import com.bratalia.music.utils.player.MediaPlayerImpl
import kotlinx.coroutines.launch

class PerformanceDetailPresenter(view: PerformanceDetailView) : BasePresenter<PerformanceDetailView>(view) {

    /**
     * Each presenter gets its own player. getPlayer and every playback method below work on this
     * one instance, so they all share its playback state.
     */
    private val mediaPlayer = MediaPlayerImpl()

    /**
     * The username, postId, uuid and token are passed to the api nullable and unchecked, as are
     * isPicture and text. The api's result goes to onPostCommentSuccess unchanged.
     */
    fun postComment(username: String?, postId: String?, uuid: String?, token: String?, isPicture: Boolean, text: String) {
        scope.launch {
            api.postComment(
                    username,
                    postId,
                    uuid,
                    token,
                    isPicture,
                    text,
                    { view?.onPostCommentSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    fun getComments(username: String?, postId: String?, uuid: String?, token: String?) {
        scope.launch {
            api.getComments(
                    username,
                    postId,
                    uuid,
                    token,
                    { view?.onGetCommentsSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    fun likePost(username: String?, postId: String?, uuid: String?, token: String?) {
        scope.launch {
            api.postLike(
                    username,
                    postId,
                    uuid,
                    token,
                    { view?.onPostLikeSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    /**
     * Passes null as the argument that follows rating, in that exact position, ahead of the two
     * callbacks.
     */
    fun ratePost(username: String?, postId: String?, uuid: String?, token: String?, rating: Float) {
        scope.launch {
            api.postRating(
                    username,
                    postId,
                    uuid,
                    token,
                    rating,
                    null,
                    { view?.onRateSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    fun getPostInfo(username: String?, postId: String?, uuid: String?, token: String?) {
        scope.launch {
            api.getPostInfo(
                    username,
                    postId,
                    uuid,
                    token,
                    { view?.onGetPostInfoSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    /**
     * This method and the four below take only an id or a request. No username, uuid or token is
     * forwarded for them.
     */
    fun deletePost(postId: String) {
        scope.launch {
            api.deletePost(
                    postId,
                    { view?.onDeletePostSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    /**
     * On success the api's result is ignored. The view receives the commentId that was passed in
     * here.
     */
    fun deleteComment(commentId: String) {
        scope.launch {
            api.deleteComment(
                    commentId,
                    { view?.onDeleteCommentSuccess(commentId) },
                    { view?.onError(it) }
            )
        }
    }

    fun updatePost(post: UpdatePostRequest) {
        scope.launch {
            api.updatePost(
                    post,
                    { view?.onUpdatePostSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    fun reportPost(postId: String) {
        scope.launch {
            api.reportPost(
                    postId,
                    { view?.onReportPostSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    fun viewVideo(postId: String) {
        scope.launch {
            api.viewVideo(
                    postId,
                    { view?.onVideoViewedSuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    fun addToHistory(postId: String) {
        scope.launch {
            api.addPostToHistory(
                    postId,
                    { view?.onAddToHistorySuccess(it) },
                    { view?.onError(it) }
            )
        }
    }

    /**
     * Returns the same MediaPlayerImpl instance that the delegating methods below act on, not a
     * new player.
     */
    fun getPlayer() = mediaPlayer

    fun play(url: String) = mediaPlayer.play(url)

    fun releasePlayer() = mediaPlayer.releasePlayer()

    fun stopPlayer() = mediaPlayer.stop()

    /**
     * The position comes back as a Long, the same type that playFrom and setCurrentTimeLine take
     * for a time.
     */
    fun getCurrentTime(): Long = mediaPlayer.getCurrent()

    fun playFrom(url: String, time: Long) = mediaPlayer.playFrom(url, time)

    fun isInitialized(): Boolean = mediaPlayer.isInitialized()

    fun setCurrentTimeLine(time: Long) = mediaPlayer.setCurrentTimeLine(time)


    /**
     * Passes needPlay unchanged to resume_pause.
     */
    fun resume(needPlay: Boolean) = mediaPlayer.resume_pause(needPlay)

}
