/*
 * Sends the photo screen's actions to the api and passes each outcome to the view. Every method
 * launches a coroutine in the base presenter's scope and calls one api method with a success
 * callback and an error callback. Results go through the nullable view, so nothing is delivered if
 * there is no view. Credentials are read from PaperIO inside the coroutine, except in postComment,
 * which takes them from the caller, and deleteComment, which sends none.
 */
package com.bratalia.music.ui.activity.fullPhotoActivity

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class FullPhotoPresenter(view: FullPhotoView) : BasePresenter<FullPhotoView>(view) {

    fun getPhotoInfo(id: String?) {
        scope.launch {
            val authCred = PaperIO.getAuthCred()
            api.getPhotoInfo(
                authCred.username,
                id,
                authCred.uuid,
                authCred.loginToken,
                {
                    view?.onGetPhoto(it)
                },
                {
                    view?.onError(it)
                }
            )
        }
    }

    fun ratePost(postId: String?, notLiked: Boolean) {
        scope.launch {
            val authCred = PaperIO.getAuthCred()
            // A true notLiked sends a rating of 1f and a false one sends 0f, so liking a post that
            // was not liked sends 1f.
            api.postRating(
                authCred.username,
                postId,
                authCred.uuid,
                authCred.loginToken,
                if (notLiked) 1f else 0f,
                true,
                {
                    view?.onRateSuccess(it)
                },
                {
                    view?.onError(it)
                }
            )
        }
    }

    fun deleteComment(commentId: String) {
        scope.launch {
            api.deleteComment(
                commentId,
                {
                    // The view gets back the commentId that was passed in, not a value from the
                    // response.
                    view?.onDeleteCommentSuccess(commentId)
                },
                {
                    view?.onError(it)
                }
            )
        }
    }

    fun postComment(
        username: String?,
        postId: String?,
        uuid: String?,
        token: String?,
        isPicture: Boolean,
        text: String
    ) {
        scope.launch {
            api.postComment(
                username,
                postId,
                uuid,
                token,
                isPicture,
                text,
                {
                    view?.onPostCommentSuccess(it)
                },
                {
                    view?.onError(it)
                }
            )
        }
    }

    fun delete(id: String) {
        scope.launch {
            val authCred = PaperIO.getAuthCred()
            // The single id is wrapped in a one-element list, so each call deletes one picture.
            api.deletePicture(
                authCred.username,
                authCred.uuid,
                authCred.loginToken,
                listOf(id),
                {
                    view?.onPostDeleteSuccess(it)
                },
                {
                    view?.onError(it)
                }
            )
        }
    }

}
