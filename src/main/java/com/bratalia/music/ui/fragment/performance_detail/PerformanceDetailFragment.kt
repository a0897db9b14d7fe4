/*
 * Shows one performance post: it plays its media, lists its comments and lets the user like, rate,
 * share, comment on, edit, delete or report it. Post info is fetched with the stored credentials
 * when the view is set up, and each fetch result goes through initView. initView fills the screen,
 * binds every click handler, starts playback from the saved position and asks for the comments.
 * The presenter does the network and player work and calls back through PerformanceDetailView,
 * most of whose handlers switch to the UI thread. Some state lives in fields and is read by later
 * callbacks: postResponse, currentTime, needSendView and the tab subscription.
 */
package com.bratalia.music.ui.fragment.performance_detail

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import coil.api.load
import com.esotericsoftware.minlog.Log
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import com.skyhope.showmoretextview.ShowMoreTextView
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.CommentsAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.PerfItem
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.comments.CommentsResponse
import com.bratalia.music.model.postItem.PostResponse
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.dialogs.CommentDialog
import com.bratalia.music.ui.dialogs.FullScreenVideoDialog
import com.bratalia.music.ui.dialogs.RateDialog
import com.bratalia.music.ui.dialogs.UpdatePostDialog
import com.bratalia.music.utils.getColor
import com.bratalia.music.utils.getTagsString
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class PerformanceDetailFragment : BaseFragment(), PerformanceDetailView {
    /**
     * Latest post info received from the presenter; the view-reporting timer reads the post id
     * from here.
     */
    var post: PostResponse? = null

    /**
     * The presenter takes this fragment as its view, so every result below arrives through one of
     * these overrides.
     */
    private var presenter: PerformanceDetailPresenter = PerformanceDetailPresenter(this)

    override fun onAddToHistorySuccess(response: SuccessResponse) {
        Log.error("Post to history added")
    }


    /**
     * Removes the deleted comment from the adapter by id and then recounts from the list, so the
     * header shows the remaining number, e.g. 5 comments with one deleted becomes "(4)". This
     * relies on adapter having been set by onGetCommentsSuccess.
     */
    override fun onDeleteCommentSuccess(commentId: String) {
        activity?.runOnUiThread {
            adapter.list.find { commentId.equals(it.comment?.id) }?.let { adapter.remove(it) }
            val comments = requireView().findViewById<TextView>(R.id.tv_num_comments)
            comments.text = "(" + adapter.list.size + ")"
        }
    }


    /**
     * Result string that onUpdatePostSuccess treats as a successful edit.
     */
    val SUCCESS = "SUCCESS"
    /**
     * Result string from the like call that means the post is now liked.
     */
    private val SUCCESS_LIKE = "SUCCESS_LIKE"
    /**
     * Clears the flag that the playback listener reads before it reports a view.
     */
    override fun onVideoViewedSuccess(response: String) {
        needSendView = false
        Log.error("SendViews", response)
    }

    override fun onReportPostSuccess(response: SuccessResponse) {
        if (response.success) {
            showSuccess(getString(R.string.report_success))
        } else {
            showError(Error(getString(R.string.report_error), 555))
        }
    }


    /**
     * After a successful edit the post info is fetched again, so initView redraws the title,
     * description and other fields with the new values.
     */
    override fun onUpdatePostSuccess(result: String) {
        if (SUCCESS == result) {
            showSuccess(result)
            val authCred = PaperIO.getAuthCred()
            presenter.getPostInfo(
                authCred.username,
                postResponse?.post?.id,
                authCred.uuid,
                authCred.loginToken
            )
        } else {
            showError(Error(result, 0))
        }
    }


    /**
     * Deleting the post leaves this screen, because nothing is left to show.
     */
    override fun onDeletePostSuccess(response: String) {
        activity?.runOnUiThread {
            activity?.onBackPressed()
        }

    }

    /**
     * Tab this fragment was opened in; the tab-switch listener compares each switch with it.
     */
    var currentTabId = 0
    /**
     * Each fetch of the post info rebuilds the whole screen through initView on the UI thread.
     */
    override fun onGetPostInfoSuccess(response: PostResponse) {
        activity?.runOnUiThread {
            post = response
            initView(response)
        }
    }

    /**
     * Refetches the post so the rating bar and rating count show the new values.
     */
    override fun onRateSuccess(success: String) {
        showSuccess(success)
        val authCred = PaperIO.getAuthCred()
        presenter.getPostInfo(
            authCred.username,
            postResponse?.post?.id,
            authCred.uuid,
            authCred.loginToken
        )
    }

    override fun layout(): Int {
        return R.layout.performance_detail_fragment
    }

    /**
     * Post lists are part of the shared view interface, but this screen ignores them.
     */
    override fun onGetList(listResponse: PerfResponse) {
    }

    /**
     * Hides the progress dialog shown by the like click and sets the heart icon from the result.
     */
    override fun onPostLikeSuccess(result: String) {
        activity?.runOnUiThread {
            hideProgressDialog()
            changeLikeBackGround(result == SUCCESS_LIKE)
        }
    }


    /**
     * The view check skips the update when the result arrives after the view is gone. Each result
     * builds a new adapter from the full list, which replaces the previous one.
     */
    override fun onGetCommentsSuccess(response: CommentsResponse) {
        activity?.runOnUiThread {
            if (view?.findViewById<TextView>(R.id.tv_num_comments) != null) {
                requireView().findViewById<TextView>(R.id.tv_num_comments).text =
                    "(" + (response.results?.size ?: 0) + ")"
                // The adapter callbacks open a commenter's profile or ask the presenter to delete
                // a comment by its id; a comment without an id is ignored.
                adapter = CommentsAdapter(
                    response.results?.toMutableList() ?: mutableListOf(),
                    { userId -> findNavController().navigate(R.id.action_video_to_user_fragment, bundleOf("user" to userId)) },
                    { it.comment?.id?.let { id -> presenter.deleteComment(id) } },
                    response.userTags ?: listOf()
                )
                val dividerItemDecoration =
                    DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                if (activity != null) {
                    ContextCompat.getDrawable(activity!!, R.drawable.line_divider)?.let { dividerItemDecoration.setDrawable(it) }
                }
                requireView().findViewById<RecyclerView>(R.id.rv_comments)
                    .addItemDecoration(dividerItemDecoration)
                requireView().findViewById<RecyclerView>(R.id.rv_comments).adapter = adapter
                // Turns off the list's own nested scrolling, so the comments scroll along with the
                // enclosing layout.
                requireView().findViewById<RecyclerView>(R.id.rv_comments).isNestedScrollingEnabled = false
            }
        }
    }

    /**
     * true shows the filled heart and false shows the outline icon.
     */
    private fun changeLikeBackGround(isFavorite: Boolean) {
        if (isFavorite) {
            requireView().findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_fav)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_favourite_icon)

        }
    }

    /**
     * Reloads the comment list after a comment is posted, so the new comment and the count appear.
     * Nothing is fetched if no post info has arrived yet.
     */
    override fun onPostCommentSuccess(message: String) {
        activity?.runOnUiThread {
            showSuccess(message)
            val authCred = PaperIO.getAuthCred()
            postResponse?.let { presenter.getComments(authCred.username, it.post?.id, authCred.uuid, authCred.loginToken) }
        }

    }

    /**
     * Hands the presenter to the base class through presenterDetachInterface.
     */
    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun onError(message: Error) {
        showError(message)
    }

    var perfItem: PerfItem? = null

    /**
     * The player is attached every time the fragment starts, because onDestroyView releases it.
     */
    override fun onStart() {
        super.onStart()
        initializeVideoPlayer()
    }

    /**
     * Saves the playback position and pauses. Both calls are guarded, because the player may not
     * exist yet. The tab listener also calls this when another tab is chosen.
     */
    override fun onPause() {
        super.onPause()
        if (presenter.isInitialized()) currentTime = presenter.getCurrentTime()
        if (presenter.isInitialized()) presenter.resume(false)
    }


    override fun onDestroyView() {
        // The player is released with the view, and onStart attaches it again. The tab listener
        // goes too; the post info fetched for the next view subscribes it again.
        presenter.releasePlayer()
        tabSwitches?.unsubscribe()
        super.onDestroyView()
    }

    /**
     * The fragment can be opened with a post id or with a JSON PerfItem. Each present argument
     * starts its own fetch, and both lead to initView. Only the PerfItem path keeps perfItem,
     * which supplies the "ago" text.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {
        arguments?.getString("id")?.let {
            val authCred = PaperIO.getAuthCred()
            presenter.getPostInfo(authCred.username, it, authCred.uuid, authCred.loginToken)
        }
        // Defaults to tab 0 when the host is not MainActivity.
        currentTabId = (activity as? MainActivity)?.currentTabId ?: 0
        val gson = Gson()
        // With no "perf" argument the string is null, Gson returns null, and the block below is
        // skipped.
        val perf = gson.fromJson(arguments?.getString("perf"), PerfItem::class.java)
        perf?.let {
            val authCred = PaperIO.getAuthCred()
            perfItem = it
            presenter.getPostInfo(authCred.username, it.post?.id, authCred.uuid, authCred.loginToken)
        }
        // On a first start postResponse is still null, so this only shows the player. The comments
        // are requested later, from initView.
        initAudio()
    }

    lateinit var adapter : CommentsAdapter
    /**
     * Called again after each dialog closes and on returning to this tab: it makes the player
     * visible and reloads the comments for the current post.
     */
    internal fun initAudio() {
        if (view?.findViewById<PlayerView>(R.id.ep_video_view) != null) {
            requireView().findViewById<PlayerView>(R.id.ep_video_view).visibility = View.VISIBLE
        }
        val authCred = PaperIO.getAuthCred()
        postResponse?.let { presenter.getComments(authCred.username, it.post?.id, authCred.uuid, authCred.loginToken) }
    }

    /**
     * Attaches the presenter's player to the PlayerView, then listens for errors and for playback
     * starting.
     */
    private fun initializeVideoPlayer() {

        requireView().findViewById<PlayerView>(R.id.ep_video_view)
            .setPlayer(context?.let { presenter.getPlayer().getPlayerImpl(it) })
        requireView().findViewById<PlayerView>(R.id.ep_video_view).player!!.addListener(object :
            Player.EventListener {
            // On a playback error, shows the no-video image and hides the fullscreen button. Each
            // view lookup is guarded in case the view is gone.
            override fun onPlayerError(error: ExoPlaybackException) {
                if (view?.findViewById<ImageView>(R.id.iv_no_video) != null)
                    requireView().findViewById<ImageView>(R.id.iv_no_video).isVisible = true
                if (view?.findViewById<ImageView>(R.id.exo_fullscreen_icon) != null)
                    requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon).isGone = true
                Log.error(error?.message)
            }

            // Only the change into playing-and-ready starts the view-report timer. The delay is
            // the track length capped at 10 s: a 6000 ms track waits 6000 ms and a 45000 ms track
            // waits 10000 ms.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (view?.findViewById<PlayerView>(R.id.ep_video_view) != null) {
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        // Report the view after at most 10 seconds of playback
                        Observable.just(needSendView)
                            .delay(
                                if (requireView().findViewById<PlayerView>(R.id.ep_video_view).player!!.duration > 10000) 10000 else requireView().findViewById<PlayerView>(R.id.ep_video_view).player!!.duration,
                                TimeUnit.MILLISECONDS
                            )
                            .subscribe { shouldSendView ->
                                if (shouldSendView) post?.post?.id?.let { presenter.viewVideo(it) }
                            }
                    }
                }
            }
        })
    }


    /**
     * Post shown on screen; set by initView and read by the click handlers, comment reloads and
     * refetches.
     */
    var postResponse: PostResponse? = null
    /**
     * Subscription to MainActivity's tab switches, kept so it can be cancelled before a new one is
     * made and when the view is destroyed.
     */
    private var tabSwitches: Subscription? = null
    /**
     * Playback position saved in onPause. initView resumes from it, and autoplays only while it is
     * still 0.
     */
    var currentTime: Long = 0
    /**
     * Starts true; set false once the server confirms the view.
     */
    var needSendView = true


    /**
     * Runs only while the view exists. A post without contentUrl returns right after postResponse
     * is set, and a post without an id returns after the like, back and title setup; in both cases
     * the other handlers are not bound and playback is not resumed.
     */
    private fun initView(response: PostResponse) {
        if (view?.findViewById<TextView>(R.id.tv_categories) != null) {
            postResponse = response
            presenter.playFrom(response.post?.contentUrl ?: return, currentTime)
            requireView().findViewById<ImageView>(R.id.iv_like)
                .setOnClickListener {
                    // If no credentials come back, the tap does nothing and no progress dialog is
                    // shown.
                    val authCred = PaperIO.getAuthCred() ?: return@setOnClickListener
                    presenter.likePost(authCred.username,
                        postResponse?.post?.id,
                        authCred.uuid,
                        authCred.loginToken
                    )
                    // This stays up until onPostLikeSuccess hides it.
                    showProgressDialog()
                }
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.back)
                .setOnClickListener {
                    activity?.onBackPressed()
                }
            presenter.addToHistory(response.post?.id?:return)
            requireView().findViewById<ImageView>(R.id.iv_messages_count).setOnClickListener{ makeComment() }
            // Shares a plain-text link built from the post id through the system chooser; posts
            // without contentUrl do nothing.
            requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
                if (response.post?.contentUrl != null) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.music.example/content/posts/" + response.post?.id)
                    shareIntent.type = "text/plain"
                    val chooserIntent = Intent.createChooser(shareIntent, response.post?.title)
                    startActivity(chooserIntent)
                }
            }
            requireView().findViewById<TextView>(R.id.tv_num_comments).setOnClickListener { makeComment() }
            // Pauses playback and opens the rating sheet. The sheet is told whether the viewer
            // owns the post and has already rated it. It returns a rating to send, a user id to
            // open, and a close callback that reloads the comments.
            requireView().findViewById<LinearLayout>(R.id.ll_rate).setOnClickListener {
                presenter.resume(false)
                val isCurrentUser = PaperIO.getAuthCred().id == postResponse?.post?.userId
                val hasRated = postResponse?.userHasRated?: false
                // The pause above still happens when no post is loaded; only the dialog is
                // skipped.
                val ratedPost = postResponse ?: return@setOnClickListener
                val rateDialog =
                    RateDialog(isCurrentUser, hasRated, postResponse?.post?.title ?: "", ratedPost,
                        { rating ->
                            val authCred = PaperIO.getAuthCred()
                            presenter.ratePost(
                                authCred.username,
                                postResponse?.post?.id,
                                authCred.uuid,
                                authCred.loginToken,
                                rating
                            )
                        },
                        { userId ->
                            findNavController().navigate(
                                R.id.action_video_to_user_fragment,
                                bundleOf("user" to userId)
                            )
                        },
                        { initAudio() })
                rateDialog.setEnterTransition(R.anim.slide_up)
                rateDialog.setExitTransition(R.anim.slide_bottom)
                rateDialog.show(childFragmentManager, "tag")
            }

            // One listener per view: a reload of the post info replaces the previous one.
            tabSwitches?.unsubscribe()
            // A switch back to this fragment's tab shows the player and reloads the comments. A
            // switch to any other tab, or a null id, saves the position and pauses. Nothing
            // happens before the player is initialized.
            tabSwitches = (activity as? MainActivity)?.uiSwitchTabListener?.subscribe { tabId ->
                    if (presenter.isInitialized()) {
                        if (tabId != null && currentTabId == tabId)
                            initAudio()
                        else
                            onPause()
                    }
                }

            // Categories are joined as hashtags, e.g. ["rock", "live"] gives "#rock #live".
            requireView().findViewById<TextView>(R.id.tv_categories).text = "#" +
                    response.categoryValuesList?.joinToString(" #")

            requireView().findViewById<CircleImageView>(R.id.iv_avatar)
                    .load(response.user?.profilePictureUrl) {
                        placeholder(R.drawable.ic_profile)
                        error(R.drawable.ic_profile)
                    }
            response.isFavourite?.let {
                changeLikeBackGround(it)
            }
            requireView().findViewById<TextView>(R.id.tv_video_title).text = response.post?.title.toString()

            // Gives text such as " • 120 views • 3 days ago". The last part comes from perfItem,
            // so it is only filled when the screen was opened with a "perf" argument.
            requireView().findViewById<TextView>(R.id.tv_num_views).text = " • " + response.post?.numViews + " views • " +
                    perfItem?.createdOnAgo

            requireView().findViewById<TextView>(R.id.tv_user_title).text = response.user?.username.toString()

            // The description is folded to two lines, with "more"/"less" toggles in the accent
            // colour.
            requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).setShowingLine(2)

            requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).addShowMoreText("more")

            requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).addShowLessText("less")
            requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).setShowMoreColor(getColor(R.color.accent12, context))
            requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).setShowLessTextColor(getColor(R.color.accent12, context))

            // The average is divided by 2 for the bar, so an average of 7.0 shows as 3.5 stars.
            requireView().findViewById<RatingBar>(R.id.rating).rating =
                    (response.post?.performanceRating?.averageRating?:0.0).toFloat()/2

            requireView().findViewById<TextView>(R.id.rating_sum).text = "("
                    .plus((response.post?.performanceRating?.numRatings?: 0).toString())
                    .plus(")")

            // Pauses playback and lets the screen rotate while a fullscreen dialog plays from the
            // current position. On close, the position reported by the dialog is applied, the
            // screen is locked to portrait again and playback resumes.
            requireView().findViewById<ImageView>(R.id.exo_fullscreen_icon).setOnClickListener {
                presenter.resume(false)
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                FullScreenVideoDialog(response.post?.contentUrl,
                                      presenter.getCurrentTime(),
                        {
                            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            presenter.setCurrentTimeLine(it)
                            presenter.resume(true)
                        }
                ).also { dialog ->
                    dialog.setStyle(
                        DialogFragment.STYLE_NORMAL,
                        R.style.FullscreenTheme
                    )
                }.show(childFragmentManager, "video")
            }

            // The keyboard action posts the typed text as a comment when it is not empty. The
            // lambda always returns true, so every editor action is consumed, even with an empty
            // field.
            requireView().findViewById<EditText>(R.id.et_search)
                .setOnEditorActionListener { v, actionId, event ->
                    val authCred = PaperIO.getAuthCred()
                    if (!(v.text.isEmpty())) {
                        presenter.postComment(
                            authCred.username,
                            response.post?.id,
                            authCred.uuid,
                            authCred.loginToken,
                            false,
                            v.text.toString()
                        )
                    }
                    true
                }
            // Loads the comments for this post; onGetCommentsSuccess fills the list.
            val authCred = PaperIO.getAuthCred()
            presenter.getComments(authCred.username, response.post?.id, authCred.uuid, authCred.loginToken)
            requireView().findViewById<LinearLayout>(R.id.ll_user).setOnClickListener {
                findNavController().navigate(
                    R.id.action_video_to_user_fragment,
                    bundleOf("user" to postResponse?.post?.userId)
                )
            }
            // The owner of the post gets edit, delete and cancel options; any other user gets a
            // report prompt.
            requireView().findViewById<ImageView>(R.id.iv_menu).setOnClickListener {

                if (PaperIO.getAuthCred().id == response.post?.userId) {
                    val alertDialogBuilder = AlertDialog.Builder(context)
                    alertDialogBuilder.setTitle(getString(R.string.video_options))
                    alertDialogBuilder.setMessage(getString(R.string.manage_video))
                    alertDialogBuilder.setPositiveButton(
                        getString(R.string.edit_video_details),
                        DialogInterface.OnClickListener { dialog, _ ->
                            presenter.resume(false)
                            // Playback is paused while the edit dialog is open. When the dialog
                            // returns an update request, it is given the credentials and the post
                            // id, sent through the presenter, and playback resumes.
                            UpdatePostDialog(response.post, {
                                presenter.resume(true)
                                val authCred = PaperIO.getAuthCred()
                                it.setUsername(authCred.username)
                                it.setToken(authCred.loginToken)
                                it.setUuid(authCred.uuid)
                                it.setPostId(response.post?.id)
                                presenter.updatePost(it)
                            }
                            ).also { dialog ->
                                dialog.setStyle(
                                    DialogFragment.STYLE_NORMAL,
                                    R.style.FullscreenTheme
                                )
                            }.show(childFragmentManager, "tag")
                        })
                    alertDialogBuilder.setNegativeButton(
                        getString(R.string.delete),
                        DialogInterface.OnClickListener { dialog, _ ->
                            presenter.deletePost(response.post?.id?:return@OnClickListener)
                            dialog.dismiss()
                        })
                    alertDialogBuilder.setNeutralButton(
                        getString(R.string.cancel)
                    ) { dialog, _ -> dialog.dismiss() }
                    // The dialog is shown before its buttons are fetched, because AlertDialog only
                    // creates them on show. Closing it in any way reloads the comments.
                    val dialog: AlertDialog = alertDialogBuilder.create()
                    dialog.show()
                    dialog.setOnDismissListener {
                        initAudio()
                    }
                    val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    val negativeButton: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    val neutralButton: Button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

                    positiveButton.setTextColor(positiveButton.resources.getColor(R.color.blue))
                    negativeButton.setTextColor(negativeButton.resources.getColor(R.color.blue))
                    neutralButton.setTextColor(neutralButton.resources.getColor(R.color.blue))
                } else {
                    val alertDialogBuilder = AlertDialog.Builder(context)
                    alertDialogBuilder.setTitle(getString(R.string.report_content))
                    alertDialogBuilder.setMessage(getString(R.string.i_wish))
                    alertDialogBuilder.setPositiveButton(
                        getString(R.string.yes),
                        DialogInterface.OnClickListener { dialog, _ ->
                            presenter.reportPost(response.post?.id ?: return@OnClickListener)
                            dialog.dismiss()
                        })
                    alertDialogBuilder.setNeutralButton(
                        getString(R.string.cancel)
                    ) { dialog, _ -> dialog.dismiss() }
                    val dialog: AlertDialog = alertDialogBuilder.create()
                    dialog.show()
                    dialog.setOnDismissListener {
                        initAudio()
                    }
                    val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    val negativeButton: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    val neutralButton: Button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

                    positiveButton.setTextColor(positiveButton.resources.getColor(R.color.blue))
                    // In the report dialog the negative button is restyled red.
                    negativeButton.setTextColor(negativeButton.resources.getColor(R.color.red_500))
                    neutralButton.setTextColor(neutralButton.resources.getColor(R.color.blue))
                }
            }
            // A blank description keeps its space as INVISIBLE. Otherwise the text goes through
            // getTagsString together with the tagged usernames, each prefixed with "@".
            if(response.post?.description.isNullOrBlank()){
                requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).visibility = View.INVISIBLE
            }else{
                requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).visibility = View.VISIBLE
                requireView().findViewById<ShowMoreTextView>(R.id.tv_more_desc).text = getTagsString(response.post?.description?:return, requireContext(), ArrayList(response.userTags?.map { "@" + it.username } ?: listOf()))
            }
    }
        // Playback starts on its own only when no position was saved. Coming back after onPause
        // saved a position, such as 12000 ms, gives resume(false) instead.
        presenter.resume(currentTime == 0L)
    }

    /**
     * Pauses playback and opens the comment dialog. Text sent from the dialog is posted for the
     * current post, and closing the dialog reloads the comments through initAudio.
     */
    private fun makeComment() {
        CommentDialog(
            {
                val authCred = PaperIO.getAuthCred()
                presenter.postComment(
                    authCred.username,
                    postResponse?.post?.id,
                    authCred.uuid,
                    authCred.loginToken,
                    false,
                    it
                )
            }
            , { initAudio() }
        ).also { dialog ->
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
        }.also { presenter.resume(false) }.show(childFragmentManager, "Comment")
    }

}
