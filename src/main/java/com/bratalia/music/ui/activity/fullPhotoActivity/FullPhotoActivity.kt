/*
 * Shows one photo with its likes, date and comments, and lets the user like it, comment on it,
 * delete a comment or delete the photo. Each resume reads the photo id from the intent and asks
 * the presenter for the photo info, and onGetPhoto fills the screen from the response. User
 * actions go to the presenter. Its success callbacks either fetch the photo info again or edit the
 * comment adapter in place, and most of them move their UI work onto the main thread with
 * runOnUiThread.
 */
package com.bratalia.music.ui.activity.fullPhotoActivity

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.LoadRequestBuilder

import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.PhotoCommentAdapter
import com.bratalia.music.base.BaseActivity
import com.bratalia.music.extentions.formatWithMonthName
import com.bratalia.music.extentions.getDate
import com.bratalia.music.model.Error
import com.bratalia.music.model.photoItem.PhotoInfoResponse
import com.bratalia.music.ui.dialogs.CommentDialog

import kotlinx.android.synthetic.main.activity_full_photo_new.*

class FullPhotoActivity : BaseActivity(), FullPhotoView {

    var presenter: FullPhotoPresenter = FullPhotoPresenter(this)

    // Stays null until the first onGetPhoto, so actions taken before then pass a null id or skip
    // the presenter call.
    var photo: PhotoInfoResponse? = null

    // Assigned only in onGetPhoto when the response has a comment list, so onDeleteCommentSuccess
    // before that would throw UninitializedPropertyAccessException.
    lateinit var adapter: PhotoCommentAdapter

    companion object {
        fun start(context: Context?, photoId: String?) {
            // With a null context nothing starts, and with a null id onResume never requests photo
            // info.
            context?.startActivity(Intent(context, FullPhotoActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(PHOTO, photoId))
        }

        const val PHOTO = "photo"
    }

    override fun initialization() {


        // Create a DividerItemDecoration object
        val dividerItemDecoration = DividerItemDecoration(this, RecyclerView.VERTICAL)

// Get the line divider drawable from resources
        val lineDivider = ContextCompat.getDrawable(this, R.drawable.line_divider)

// Set the line divider drawable on the dividerItemDecoration object
        if (lineDivider != null) {
            // If the drawable is missing, the decoration keeps its default divider.
            dividerItemDecoration.setDrawable(lineDivider)
        }

// Add the dividerItemDecoration as an item decoration to your RecyclerView
        rv_comments.addItemDecoration(dividerItemDecoration)

        back.setOnClickListener {
            finish()
        }

        dots.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.photo_option))
            builder.setMessage(getString(R.string.what_do_photo))

            // Without a photo id, the lambda returns early and skips both the delete request and
            // the explicit dismiss.
            builder.setPositiveButton(getString(R.string.delete_photo)) { dialog, _ ->
                presenter.delete(photo?.picture?.id ?: return@setPositiveButton)
                dialog.dismiss()
            }

            builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }

            val dialog = builder.create()
            dialog.show()

            // getButton returns the buttons only after show() has built the dialog, so the colours
            // must be set here.
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            positiveButton.setTextColor(Color.BLACK)
            negativeButton.setTextColor(Color.BLACK)
        }



        iv_comment_n.setOnClickListener {
            // The first callback gets the typed comment text as `it` and posts it with the stored
            // credentials; the second callback does nothing.
            CommentDialog({
                val authCred = PaperIO.authCred
                presenter.postComment(authCred.username, photo?.picture?.id, authCred.uuid, authCred.loginToken, true, it)
            }, {

            }, true).apply {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
                show(supportFragmentManager, "Comment")
            }
        }

        iv_comment_arrow.setOnClickListener {

            // A list under 100 px high counts as collapsed. When collapsed the arrow turns from 0
            // to 180 degrees and the list expands; otherwise both go back.
            val fromDegrees = if (rv_comments.height < 100f) 0f else 180f
            val toDegrees = if (rv_comments.height < 100f) 180f else 0f

            val animation = RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.fillAfter = true
            animation.duration = 200L
            animation.interpolator = LinearInterpolator()

            iv_comment_arrow.startAnimation(animation)

            // At density 2.0 the list expands to 300 × 2 = 600 px, and it collapses to 1 px rather
            // than 0.
            val anim = ValueAnimator.ofFloat(
                    rv_comments.height.toFloat(),
                    if (rv_comments.height < 100f) applicationContext.resources.displayMetrics.density * 300 else 1f).setDuration(200)

            // Writing layoutParams.height alone does nothing until requestLayout, so both run on
            // every animation frame.
            anim.addUpdateListener { rv_comments.layoutParams.height = (it.animatedValue as Float).toInt(); rv_comments.requestLayout() }

            val animSet = AnimatorSet()

            animSet.interpolator = AccelerateInterpolator()
            animSet.play(anim)
            animSet.start()
        }
    }

    override fun onGetPhoto(response: PhotoInfoResponse) {
        // Presenter callbacks may arrive off the main thread, so view updates are posted to it.
        runOnUiThread {
            photo = response

            // A userRating of 0 means not yet liked, and the click handlers below send true to
            // like in that case.
            iv_like_n.setImageResource(if (photo?.userRating == 0) R.drawable.ic_greylike else R.drawable.ic_colorlike)

            tv_likes.text = getString(R.string.liked_by, response.picture?.rating?.votesUp?.toString())
            response.comments?.results?.run {
                // This text is replaced below by the server's numComments.
                tv_comment_count.text = "${this.size} Comments"

                // A new adapter is built for every response. Its delete callback is skipped when
                // the comment has no id.
                adapter = PhotoCommentAdapter(this.toMutableList(), {}, { commentItem -> presenter.deleteComment(commentItem.comment?.id ?: return@PhotoCommentAdapter) }, response.userTags ?: ArrayList())
                rv_comments?.adapter = adapter
            }
            val loader = Coil.loader()
            val builder = LoadRequestBuilder(iv_main.context, loader.defaults).data(photo?.picture?.url)
            builder.target(iv_main)
            loader.load(builder.build())
            tv_date.text = photo?.picture?.createdOn?.getDate()?.formatWithMonthName()
            tv_comment_count?.text = "${photo?.picture?.numComments} Comments"
            tv_likes?.text = getString(R.string.liked_by, response.picture?.rating?.votesUp?.toString())

            tv_likes?.setOnClickListener {
                // Sends true when the user has not liked the photo yet, and false to unlike it.
                // onRateSuccess then reloads the photo so the counts refresh.
                presenter.ratePost(photo?.picture?.id, photo?.userRating == 0)
            }

            iv_like_n?.setOnClickListener {
                presenter.ratePost(photo?.picture?.id, photo?.userRating == 0)
            }

            // Only the photo's owner sees the options button, so only the owner can reach the
            // delete dialog.
            dots.visibility = if (photo?.picture?.userId != PaperIO.authCred.id) View.GONE else View.VISIBLE
        }
    }

    override fun presenterDetach() {
        // Hands the presenter to the base activity through presenterDetachInterface.
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) = showError(message)

    // Requesting on each resume refreshes the data whenever the screen comes back into view.
    override fun onResume() {
        super.onResume()

        intent?.run {
            getStringExtra(PHOTO)?.run {
                presenter.getPhotoInfo(this)
            }
        }
    }
    override fun onPostDeleteSuccess(message: String) {
        runOnUiThread {
            showSuccess(message)
            // RESULT_OK lets a caller that started this screen for a result see that the photo was
            // deleted.
            setResult(RESULT_OK)
            finish()
        }
    }
    // Reloads the whole photo instead of updating the like count locally.
    override fun onRateSuccess(result: String) = presenter.getPhotoInfo(photo?.picture?.id)
    override fun onDeleteCommentSuccess(commentId: String) {
        runOnUiThread {
            // Removes the matching comment if one is still present, and the count then comes from
            // the list that remains.
            adapter.list.find { commentId == it.comment?.id }?.let { adapter.remove(it) }
            tv_comment_count.text = "${adapter.list.size} Comments"
        }
    }
    override fun onPostCommentSuccess(message: String) {
        runOnUiThread {
            showSuccess(message)
            // The new comment shows up by reloading the photo info, not by adding it to the
            // adapter.
            photo?.picture?.id?.run { presenter.getPhotoInfo(this) }
        }
    }

    override fun layout() = R.layout.activity_full_photo_new
}
