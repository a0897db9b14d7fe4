/*
 * Shows chat messages in a RecyclerView and drives inline audio playback on one shared ExoPlayer.
 * It picks a row layout and holder from two things: whether the sender id equals uId, and the
 * attachment type. Text, photo and video holders bind from the message list, and every holder gets
 * the date header, time and state icon bound in BaseChatViewHolder. Outside code calls the public
 * audio methods with message ids; each finds the list position and posts notifyItemChanged with an
 * AudioPayloads value, which AudioViewHolder.bind(pos, payloads) turns into start, stop, finish,
 * refresh or switch steps. Playback state lives on each Message (isPlaying, selectedAudioDuration
 * in milliseconds, audioFileDuration), so a recycled row rebuilds its controls from the message,
 * not from the holder.
 */
package com.bratalia.music.adapter.rv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.widget.SeekBar

import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseAdapter
import com.bratalia.music.enums.AttachmentType
import com.bratalia.music.extentions.audioPositionToRoundDuration
import com.bratalia.music.extentions.ceil
import com.bratalia.music.extentions.format
import com.bratalia.music.extentions.formatTimeSeconds
import com.bratalia.music.extentions.getDate
import com.bratalia.music.extentions.timeSeconds
import com.bratalia.music.model.chatThread.Message
import com.bratalia.music.network.sockets.MessageType

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_message.view.iv_state
import kotlinx.android.synthetic.main.item_message.view.tv_date
import kotlinx.android.synthetic.main.item_message.view.tv_day_date
import kotlinx.android.synthetic.main.item_message.view.tv_text
import kotlinx.android.synthetic.main.item_message_audio.view.imageViewPlay
import kotlinx.android.synthetic.main.item_message_audio.view.imageViewStop
import kotlinx.android.synthetic.main.item_message_audio.view.seekBar_item
import kotlinx.android.synthetic.main.item_message_audio.view.tv_time_audio
import kotlinx.android.synthetic.main.item_message_video.view.iv_image
import kotlinx.android.synthetic.main.item_message_video.view.iv_play
import kotlinx.android.synthetic.main.item_message_video.view.loading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * uId defaults to the id in PaperIO.authCred. exoPlayer may be null, and then the play, seek and
 * timer code below is skipped and the seek bar max stays 0.
 */
class ChatAdapter(list: MutableList<Message>,
                  private val uId: String? = PaperIO.authCred.id,
                  var last: () -> Unit,
                  var onClick: (Message) -> Unit,
                  var onResent: (String) -> Unit,
                  var onSelectedPlayingAudio: (id: String?) -> Unit,
                  var onStopPlayingMainPlayer: () -> Unit,
                  val exoPlayer: SimpleExoPlayer?
) : BaseAdapter<Message, BaseAdapter.BaseViewHolder>(list) {

    /**
     * Coroutines launched here resume on the main thread, so the duration lookup in
     * AudioViewHolder.bind can set a text view after its IO work.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * The own and the other variant of each kind share one holder class; any unknown layout id
     * falls back to MessageViewHolder.
     */
    internal override fun createViewHolder(view: View, layoutId: Int): BaseAdapter.BaseViewHolder =
        when (layoutId) {
            R.layout.item_icome_message,
            R.layout.item_message -> MessageViewHolder(view)
            R.layout.item_message_audio,
            R.layout.item_message_audio_my -> AudioViewHolder(view)
            R.layout.item_message_photo,
            R.layout.item_message_photo_my -> PhotoViewHolder(view)
            R.layout.item_message_video,
            R.layout.item_message_video_my -> VideoViewHolder(view)
            else -> MessageViewHolder(view)
        }

    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        // A message counts as the user's own when userFromId equals uId, so a null uId matches
        // messages with a null userFromId.
        return if (item.userFromId == uId) {
            when (item.attachment?.type) {
                AttachmentType.AUDIO -> R.layout.item_message_audio_my
                AttachmentType.VIDEO -> R.layout.item_message_video_my
                AttachmentType.IMAGE -> R.layout.item_message_photo_my
                null -> R.layout.item_icome_message
            }
        } else {
            when (item.attachment?.type) {
                AttachmentType.AUDIO -> R.layout.item_message_audio
                AttachmentType.VIDEO -> R.layout.item_message_video
                AttachmentType.IMAGE -> R.layout.item_message_photo
                null -> R.layout.item_message
            }
        }
    }

    /**
     * Like the other audio methods, this swallows any exception and does nothing when the id is
     * not in the list.
     */
    fun startPlayingAudio(audioId: String){
        try {
            getListPositionById(audioId)?.let {
                notifyItemChanged(it, AudioPayloads.AUDIO_PLAY)
            }
        }catch (e: Exception){}
    }

    fun audioPlayingComplete(audioId: String) {
        try {
            getListPositionById(audioId)?.let {
                notifyItemChanged(it, AudioPayloads.AUDIO_COMPLETE)
                // One second after the AUDIO_COMPLETE payload, this clears isPlaying and stores
                // 0L, run through audioPositionToRoundDuration, into the message;
                // finishAudioPlaying runs its own one-second reset for the same row.
                Handler().postDelayed({
                    stopAudioMessageByPosition(it, 0L)
                }, 1000)
            }
        }catch (e: Exception){

        }
    }

    fun audioStopPlaying(audioId: String, playerCurrentPosition: Long) {
        try {
            getListPositionById(audioId)?.let {
                // The payload updates the visible row, and the next call writes the same stop into
                // the Message, so a later full bind shows the paused position even if the row was
                // off screen.
                notifyItemChanged(it, AudioPayloads.AUDIO_STOP)
                stopAudioMessageByPosition(it, playerCurrentPosition)
            }
        }catch (e: Exception){

        }
    }

    fun audioUpdatePlaying(audioId: String) {
        try {
            getListPositionById(audioId)?.let {
                notifyItemChanged(it, AudioPayloads.AUDIO_UPDATE)
            }
        }catch (e: Exception){

        }
    }

    /**
     * Nothing happens unless both ids are in the list. The old row is stopped and its message
     * takes the player's current position before the new row is told to switch, and the position
     * captured now is the one used after the 100 ms delay.
     */
    fun switchToOtherAudio(previousAudioId: String, newAudioId: String) {
        try {
            if (list.isNotEmpty()){
                val prevAudioMessagePosition = getListPositionById(previousAudioId)
                val newAudioMessagePosition = getListPositionById(newAudioId)
                if (prevAudioMessagePosition != null && newAudioMessagePosition != null) {
                    notifyItemChanged(prevAudioMessagePosition, AudioPayloads.AUDIO_STOP)
                    exoPlayer?.let {
                        val playerCurrentPosition = it.currentPosition
                        stopAudioMessageByPosition(prevAudioMessagePosition, playerCurrentPosition)
                    }
                    Handler().postDelayed({
                        notifyItemChanged(newAudioMessagePosition, AudioPayloads.AUDIO_SWITCH)
                    },100)
                }
            }
        }catch (e: Exception){

        }
    }

    /**
     * Linear scan that returns the first matching index, or null for a null id or no match; with
     * ids [a, b, b], looking up b gives 1.
     */
    private fun getListPositionById(id: String?): Int? {
        if (id == null) return null

        for ((index, message) in list.withIndex()) {
            if (message.id == id) return index
        }
        return null
    }

    /**
     * Out-of-range positions are ignored, and a null player position stores 0.
     */
    private fun stopAudioMessageByPosition(audioMessagePosition: Int, audioMessageCurrentPosition: Long?) {
        if (audioMessagePosition >= 0 && audioMessagePosition < list.size){
            list[audioMessagePosition].isPlaying = false
            list[audioMessagePosition].selectedAudioDuration = audioMessageCurrentPosition?.audioPositionToRoundDuration() ?: 0
        }
    }
    /**
     * AudioViewHolder.bind reads only the first payload of a change.
     */
    private enum class AudioPayloads{
        AUDIO_PLAY,
        AUDIO_STOP,
        AUDIO_COMPLETE,
        AUDIO_UPDATE,
        AUDIO_SWITCH
    }
    open inner class BaseChatViewHolder(view: View) : BaseAdapter.BaseViewHolder(view),
            LayoutContainer {

        /**
         * The listener reads adapterPosition at tap time, so it follows the row's current message;
         * only messages with an attachment type reach onClick.
         */
        init {
            itemView.setOnClickListener {
                if (list[adapterPosition].attachment?.type != null)
                    onClick(list[adapterPosition])
            }
        }

        override fun bind(pos: Int) {
            with(itemView) {
                // last runs on every bind of the final position, rebinds included.
                if (pos == list.size - 1) last()
                // The pos == list.size - 1 test comes first, so list[pos + 1] is never read past
                // the end. A header shows on the final item and on any item whose next item has
                // another dd.MMM date, so each run of same-day items gets one header, on the run's
                // highest position.
                if (pos == list.size - 1 || list[pos].createdOn?.getDate()?.format("dd.MMM") !=
                        list[pos + 1].createdOn?.getDate()?.format("dd.MMM")) {
                    tv_day_date?.isVisible = true
                    tv_day_date?.text = list[pos].createdOn?.getDate()?.format("EEEE, dd MMM yyyy")
                } else {
                    tv_day_date?.isVisible = false
                }
                tv_date.text = list[pos].createdOn?.getDate()?.format("HH:mm")

                // The state icon is hidden here but still gets its image: isInUnreadQueue false
                // picks readed, while true or null picks confirmed.
                iv_state?.isInvisible = true
                iv_state?.setImageResource(if (list[pos].isInUnreadQueue == false) R.drawable.readed else R.drawable.confirmed)
            }
        }
    }

    inner class MessageViewHolder(view: View) : BaseChatViewHolder(view),
            LayoutContainer {

        override fun bind(pos: Int) = with(itemView) {
            // First, so that "Not Delivered" below replaces the time it sets.
            super.bind(pos)

            tv_text.text = list[pos].text
            // messageType supplies the bubble drawable; a message with no type falls back to
            // R.drawable.solid.
            tv_text.background = resources.getDrawable(list[pos].messageType?.backColor ?: R.drawable.solid)

            if (list[pos].messageType is MessageType.Error) {
                tv_date.text = Html.fromHtml("<span style='color:red'>Not Delivered</span>")
                // The text is read before the row is removed; the message then leaves the list,
                // onResent gets the text to send again, and the listener clears itself after the
                // one use.
                tv_text.setOnClickListener {
                    val text = tv_text.text.toString()
                    list.removeAt(adapterPosition)
                    notifyItemRemoved(adapterPosition)
                    onResent(text)
                    tv_text.setOnClickListener(null)
                }
            } else tv_text.setOnClickListener(null) // a recycled row drops the resend of the message it showed before
        }
    }

    open inner class PhotoViewHolder(view: View) : BaseChatViewHolder(view),
            LayoutContainer {
        /**
         * Photo rows bind only through the payload overload; while contentUrl is null, no image is
         * requested and the loading view is left as it was.
         */
        override fun bind(pos: Int, payloads: MutableList<Any>) = with(itemView) {
            if (list[pos].attachment?.contentUrl != null) {
                Glide.with(context).load(list[pos].attachment?.contentUrl).into(iv_image)
                loading?.hide()
            }
            super.bind(pos)
        }
    }

    open inner class VideoViewHolder(view: View) : BaseChatViewHolder(view),
            LayoutContainer {
        override fun bind(pos: Int, payloads: MutableList<Any>) = with(itemView) {
            if (list[pos].attachment?.contentUrl != null) {
                // When the message has a local file, a frame taken from it is the placeholder
                // until the network image arrives; otherwise the placeholder is gray.
                val img: Bitmap? = if (list[pos].file != null)
                    ThumbnailUtils.createVideoThumbnail(list[pos].file?.path,
                            MediaStore.Video.Thumbnails.MINI_KIND)
                else null

                val req = RequestOptions()
                        .centerInside()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)

                if (img != null) req.placeholder(BitmapDrawable(context.resources, img))
                else req.placeholder(R.color.gray)

                // The loaded flag goes to the message bound now, even if the row shows another one by then
                val message = list[pos]
                Glide.with(context).load(message.attachment?.contentUrl)
                        .apply(req)
                        .thumbnail(0.5f)
                        .addListener(object : RequestListener<Drawable> {
                            // Returning false in both callbacks lets Glide go on to put the error
                            // or the loaded drawable into iv_image itself.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // The spinner is hidden and the play icon shown only once the
                                // image is ready; a failed load leaves both untouched.
                                message.isLoading = false
                                loading?.isGone = true
                                iv_play?.isVisible = true
                                return false
                            }
                        })
                        .into(iv_image)
            }
            super.bind(pos)
        }
    }

    open inner class AudioViewHolder(view: View) : BaseChatViewHolder(view),
            LayoutContainer {

        /**
         * Holder copy of the bound message's playing flag; the seek listener checks it before
         * seeking.
         */
        protected var isPlaying = false
        var runnable: Runnable? = null // updates the seek bar while playing
        /**
         * Created on the main looper by the first startAudioTimer call and reused for every later
         * start.
         */
        var handler: Handler? = null
        private var timerAudioId: String? = null // the message whose playback the runnable shows

        init {
            // Starts the shared player from the message's saved position. The icons are not
            // switched here: only startPlaying does that, and it runs on an AUDIO_PLAY payload or
            // on a full bind of a message still marked playing.
            itemView.imageViewPlay.setOnClickListener {
                onStopPlayingMainPlayer()
                val url = list[adapterPosition].attachment?.contentUrl ?: ""
                playAudio(url, list[adapterPosition].selectedAudioDuration.toLong())

                onSelectedPlayingAudio(list[adapterPosition].id)
            }

            itemView.imageViewStop.setOnClickListener {
                // The selection is cleared first; then the player is paused and its position saved
                // into the message.
                onSelectedPlayingAudio(null)
                stopAudioPlaying(adapterPosition)
            }
        }

        protected fun playAudio(url: String, time: Long) {
            // Does nothing while the shared player is set to play, so a tap on another row cannot
            // take it over; the AUDIO_SWITCH path pauses the player first for this reason.
            if (exoPlayer != null && !exoPlayer.playWhenReady) {
                val userAgent = Util.getUserAgent(itemView.context, itemView.context.getString(R.string.app_name))

                val dataSourceFactory = DefaultDataSourceFactory(itemView.context, userAgent)
                val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory,
                        DefaultExtractorsFactory()
                    )
                    .createMediaSource(Uri.parse(url))

                // prepare loads the new source in place of the previous one, then seekTo moves to
                // the saved millisecond position, so 12000 starts playback 12 seconds in.
                exoPlayer.prepare(audioSource)
                exoPlayer.playWhenReady = true

                exoPlayer.seekTo(time)
            }
        }

        /**
         * Pausing through playWhenReady false also lets playAudio run on the next tap, and the
         * timer sees isPlaying false on its next tick and stops reposting.
         */
        protected fun stopAudioPlaying(pos: Int) {
            itemView.imageViewPlay.visibility = View.VISIBLE
            itemView.imageViewStop.visibility = View.INVISIBLE
            isPlaying = false
            list[pos].isPlaying = false

            exoPlayer?.let {
                list[pos].selectedAudioDuration = it.currentPosition.audioPositionToRoundDuration()
            }
            exoPlayer?.playWhenReady = false
        }

        /**
         * Runs one second after the AUDIO_COMPLETE payload. Inside the lambda, this.handler is the
         * holder's field, not the local handler, so removeCallbacks stops the seek-bar runnable.
         * The view reset comes before the range check, so it happens even if the position has left
         * the list; the saved position and the label are reset only for a valid position.
         */
        protected fun finishAudioPlaying(position: Int) {
            val handler = android.os.Handler()
            handler.postDelayed({
                isPlaying = false
                list.getOrNull(position)?.isPlaying = false
                onSelectedPlayingAudio(null)

                //upd ui
                if (runnable != null) this.handler?.removeCallbacks(runnable)
                itemView.seekBar_item.progress = 0
                itemView.imageViewPlay.visibility = View.VISIBLE
                itemView.imageViewStop.visibility = View.INVISIBLE

                if (list == null || position >= list.size || position < 0)
                    return@postDelayed

                list[position].selectedAudioDuration = 0
                itemView.tv_time_audio.text = list[position].audioFileDuration.formatTimeSeconds

            }, 1000)
        }

        /**
         * Shows the row as paused at the saved position, or at the full length when no position is
         * saved; both values are milliseconds, so 65000 puts the seek bar at 65.
         */
        protected fun updateAudioPlaying(position: Int) {
            itemView.imageViewPlay.visibility = View.VISIBLE
            itemView.imageViewStop.visibility = View.INVISIBLE
            isPlaying = false
            list[position].isPlaying = false

            if (list[position].selectedAudioDuration != 0){
                itemView.tv_time_audio.text = list[position].selectedAudioDuration.formatTimeSeconds
                itemView.seekBar_item.progress = list[position].selectedAudioDuration / 1000
            } else {
                itemView.tv_time_audio.text = list[position].audioFileDuration.formatTimeSeconds
                itemView.seekBar_item.progress = list[position].audioFileDuration / 1000
            }
        }

        /**
         * The seek bar and label start from the saved position before the timer begins updating
         * them.
         */
        protected fun startPlaying(position: Int) {
            initPlayerUI(list[position].selectedAudioDuration, position)

            isPlaying = true
            list[position].isPlaying = true
            startAudioTimer(list[position].id)
            itemView.imageViewPlay.visibility = View.INVISIBLE
            itemView.imageViewStop.visibility = View.VISIBLE
        }

        private fun initPlayerUI(startPosition: Int, adapterPos: Int) {
            itemView.seekBar_item.max = exoPlayer?.duration?.ceil() ?: 0
            itemView.seekBar_item.progress = startPosition / 1000

            itemView.tv_time_audio.text = startPosition.formatTimeSeconds

            itemView.seekBar_item.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, isUser: Boolean) {
                    // Only the row that is playing seeks; a recycled row's old listener does nothing
                    if (exoPlayer != null && isUser && isPlaying) {
                        // Progress counts whole seconds, so progress 42 seeks to 42000 ms; the
                        // saved position is then read back from the player after the seek.
                        val duration = (progress * 1000).toLong()
                        exoPlayer.seekTo(duration)
                        itemView.tv_time_audio.text = duration.timeSeconds
                        list[adapterPosition].selectedAudioDuration =
                            exoPlayer.contentPosition?.audioPositionToRoundDuration() ?: 0
                    }
                }
            })
        }

        private fun startAudioTimer(audioId: String?) {
            timerAudioId = audioId
            exoPlayer?.let {
                // The runnable is built once per holder and follows the id of the latest start. It
                // reposts itself every second while the item is marked playing. It stops when
                // isPlaying turns false or the id is no longer in the list.
                if (handler == null) {
                    handler = Handler(Looper.getMainLooper())
                    runnable = Runnable {
                        val idx = getListPositionById(timerAudioId)
                        if (idx != null) {
                            if (exoPlayer != null && list[idx].isPlaying) {
                                itemView.seekBar_item.max = exoPlayer.duration.ceil()
                                // 300 ms ahead, rounded down to 100 ms
                                val newCurr =
                                    (exoPlayer.currentPosition + 300) / 100 * 100
                                list[idx].selectedAudioDuration =
                                    exoPlayer.currentPosition?.audioPositionToRoundDuration() ?: 0

                                // While the player is not set to play, the bar is filled and the
                                // label shows the full duration.
                                if (!exoPlayer.playWhenReady) {
                                    itemView.seekBar_item.progress =
                                        itemView.seekBar_item.max
                                    itemView.tv_time_audio.text =
                                        (exoPlayer.duration.ceil() * 1000).formatTimeSeconds
                                } else {
                                    // With currentPosition 4250, newCurr is 4500, so the progress
                                    // becomes 4 and the label shows 4500 as a time.
                                    itemView.seekBar_item.progress =
                                        (newCurr / 1000).toInt()
                                    itemView.tv_time_audio.text =
                                        newCurr.timeSeconds
                                }
                                // The runnable reposts only inside the playing branch, so a
                                // missing id or a cleared isPlaying ends the loop.
                                handler?.postDelayed(runnable, 1000)
                            }
                        }
                    }
                }

                if (runnable != null && handler != null) {
                    // The first tick runs as soon as the main looper reaches it, and after that
                    // each tick reposts itself a second later.
                    handler?.post(runnable)
                }
            }
        }

        override fun bind(pos: Int) {
            // audio items are bound through bind(pos, payloads)
        }

        override fun bind(pos: Int, payloads: MutableList<Any>) {
            if (payloads.isNotEmpty()){
                // Any payloads after the first in the same batch are ignored.
                val payload: Any = payloads[0]
                if (payload == AudioPayloads.AUDIO_PLAY) startPlaying(pos)
                else if (payload == AudioPayloads.AUDIO_COMPLETE) finishAudioPlaying(pos)
                else if (payload == AudioPayloads.AUDIO_UPDATE) updateAudioPlaying(pos)
                else if (payload == AudioPayloads.AUDIO_STOP) stopAudioPlaying(pos)
                else if (payload == AudioPayloads.AUDIO_SWITCH){
                    // Pausing first lets playAudio's playWhenReady guard pass, so playAudio loads
                    // the new message's url from its saved position.
                    exoPlayer?.playWhenReady = false
                    playAudio(list[pos].attachment?.contentUrl ?: "", list[pos].selectedAudioDuration.toLong())
                }
            } else {
                itemView.apply {
                    // loading state of the audio
                    if (list[pos].attachment?.contentUrl != null) {
                        imageViewPlay?.isVisible = true
                        loading?.hide()
                    } else {
                        loading?.show()
                        imageViewPlay?.isInvisible = true
                        imageViewStop?.isVisible = false
                    }

                    // A zero length means the audio has not been measured yet, and in that case
                    // this bind skips the seek-bar setup in the else branch.
                    if (list[pos].audioFileDuration == 0) {
                        val url: String? = list[pos].attachment?.contentUrl
                        if (url != null) {
                            tv_time_audio.text = "00:00"

                            val message = list[pos]
                            // The length is measured on IO and stored on the message, so later
                            // binds take the else branch; a failed measurement returns 0, and the
                            // next full bind tries again.
                            scope.launch {
                                val length = getAudioFileLength(url, context)

                                // only while the row still shows the measured message
                                if (list.getOrNull(adapterPosition) === message) tv_time_audio.text = length.formatTimeSeconds
                                message.audioFileDuration = length
                            }
                        }
                    } else {
                        // A message still marked playing restarts its icons and timer on this
                        // holder after recycling.
                        if (list[pos].isPlaying) startPlaying(pos)
                        else {
                            imageViewPlay?.isVisible = true
                            isPlaying = false
                        }

                        seekBar_item.max = list[pos].audioFileDuration.ceil()

                        // A selectedAudioDuration of 0 means no saved position, so the label shows
                        // the full length and the bar starts at 0.
                        if (list[pos].selectedAudioDuration != 0){
                            tv_time_audio.text = list[pos].selectedAudioDuration.formatTimeSeconds
                            seekBar_item.progress = list[pos].selectedAudioDuration / 1000
                        } else {
                            tv_time_audio.text = list[pos].audioFileDuration.formatTimeSeconds
                            seekBar_item.progress = 0
                        }
                    }
                }
            }
            // Runs after payload binds too, so the date, time and state icon are refreshed on
            // every audio change.
            super.bind(pos)
        }

        /**
         * MediaPlayer.create returns null when it cannot open the url; the exception from reading
         * duration on null is caught and 0 is returned. Otherwise the player is released right
         * after its millisecond duration is read.
         */
        protected suspend fun getAudioFileLength(url: String, context: Context): Int {
            return withContext(Dispatchers.IO) {
                try {
                    val mp = MediaPlayer.create(context, Uri.parse(url))
                    val duration = mp.duration
                    mp.release()
                    return@withContext duration
                } catch (e: Exception) {
                    return@withContext 0
                }
            }
        }
    }

}
