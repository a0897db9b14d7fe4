/*
 * Runs a one-to-one chat screen. It pages message history through ChatPresenter, sends text and
 * attachment notices over SocketApi, and shows each message it creates by pushing it into the
 * socket subject it also observes, so local and server messages reach ChatAdapter by one path.
 * Voice notes are recorded with MediaRecorder into a temporary file under a two-minute countdown,
 * previewed with a MediaPlayer and seek bar, then echoed locally and uploaded through the
 * presenter, whose upload-success callbacks pass the file to uploadFile. Audio inside messages
 * uses the ExoPlayer from ExoAudioPlayer, which is handed to the adapter; selectedPlayingAudio
 * names the message it belongs to.
 */
package com.bratalia.music.ui.fragment.chatRoom

import android.Manifest
import android.content.ContentValues.TAG
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController

import coil.Coil
import coil.request.LoadRequestBuilder

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.gson.Gson
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.nabinbhandari.android.permissions.Permissions
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.adapter.rv.ChatAdapter
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.enums.AttachmentType
import com.bratalia.music.extentions.format
import com.bratalia.music.extentions.getTimeSeconds
import com.bratalia.music.extentions.keepScreenOn
import com.bratalia.music.extentions.noKeepScreenOn
import com.bratalia.music.model.Error
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.chatThread.AttachmentItem
import com.bratalia.music.model.chatThread.ChatThreadResponse
import com.bratalia.music.model.chatThread.Message
import com.bratalia.music.model.chatThread.SocketResponse
import com.bratalia.music.model.message_list.User
import com.bratalia.music.network.sockets.MessageType
import com.bratalia.music.network.sockets.SocketApi
import com.bratalia.music.ui.dialogs.FullScreenVideoDialog
import com.bratalia.music.utils.audio_player.ExoAudioPlayer
import com.bratalia.music.view.CustomRelativeLayout
import com.tbruyelle.rxpermissions2.RxPermissions

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.fragment_chat_fragment.*

import org.kodein.di.generic.instance
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ChatFragment : BaseFragment(), ChatView {

    /**
     * Besides returning the layout id, this turns on the fragment's options menu as a side effect.
     */
    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.fragment_chat_fragment
    }

    /**
     * Injected through Kodein. It supplies the ExoPlayer instance and the time formatting used in
     * the player logs.
     */
    val playerHelperClass: ExoAudioPlayer by instance()

    /**
     * Paging cursor from the latest history page. Each onGetList response overwrites it, so a
     * response without a token ends paging through the adapter's last callback.
     */
    var continuationToken: String? = null
    /**
     * The chat partner, parsed from the "user" argument in initialization. It stays null without
     * that argument, and then every destination id is null.
     */
    var user: User? = null
    /**
     * Created with the fragment as its ChatView, so presenter results come back through the
     * overrides below.
     */
    var presenter: ChatPresenter = ChatPresenter(this)
    lateinit var chatAdapter: ChatAdapter
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private val socketApi: SocketApi by instance()
    /**
     * Id of the message whose audio the shared ExoPlayer is on. The player listener, onPause and
     * onResume report state for this id to the adapter.
     */
    private var selectedPlayingAudio: String? = null
    private var socketSubscription: Subscription? = null

    //////////////////////////////////////////////////// region ChatView
    override fun addMessage(message: Message) {
        // Hops to the main thread; with no activity attached, the message is not added. Position 0
        // holds the newest message, which is why the scroll below targets 0.
        activity?.runOnUiThread {
            chatAdapter.add(message, 0)
            // Jumps to the newest item only when the list can't scroll further down. A user
            // reading older messages is left where they are. Without the view there is no list to scroll.
            if (rv_chat?.canScrollVertically(1) == false) {
                rv_chat?.scrollToPosition(0)
            }
        }
    }

    override fun uploadAudioGenerateSuccess(videoResponse: UploadVideoResponse, uuid: String, file: File) {
        // A missing name, url or token becomes an empty string rather than stopping the upload.
        // The callback carries the local message uuid along with the response.
        presenter.uploadFile(
            fileName = videoResponse.fileName ?: "",
            url = videoResponse.info?.url ?: "",
            sasToken = videoResponse.info?.sasToken ?: "",
            file = file,
            fileType = "audio",
            callback = AudioUploadCallback(
                fragment = this, uuid = uuid,
                videoResponse = videoResponse
            )
        )
    }

    override fun uploadVideoGenerateSuccess(videoResponse: UploadVideoResponse, fileData: FileData, uuid: String) {
        // Without a picked file, nothing is uploaded.
        val file = fileData.file ?: return
        presenter.uploadFile(
            fileName = videoResponse.fileName ?: "",
            url = videoResponse.info?.url ?: "",
            sasToken = videoResponse.info?.sasToken ?: "",
            file = file,
            fileType = "videos",
            callback = VideoUploadCallback(
                fragment = this,
                uuid = uuid,
                videoResponse = videoResponse
            )
        )
    }

    override fun onGetList(response: ChatThreadResponse) {
        activity?.runOnUiThread {
            continuationToken = response.continuationToken
            // A result with no message becomes a Message whose uuid is "0", so the list keeps one
            // entry per result.
            val list = response.results?.map {
                it.message ?: Message(uuid = "0")
            }?.toMutableList() ?: mutableListOf()
            list.forEach {
                // Direction is decided by sender: messages from the logged-in account are Success,
                // all others Income.
                it.messageType =
                    if (it.userFromId == PaperIO.authCred.id) MessageType.Success() else MessageType.Income()
            }
            chatAdapter.addAll(list)

            // Scrolls only while the adapter holds at most 50 messages, so loading older pages
            // doesn't jump to the top.
            if (rv_chat != null && chatAdapter.list.size < 51) rv_chat.scrollToPosition(0)
        }
    }

    ///////////////////////////////////////////////// region Messages
    private fun sendMessage(text: String) {
        val uuid = UUID.randomUUID().toString()
        // The destination prefers user.id and falls back to userId.
        val sent = this.socketApi.sendMessage(destinationId = user?.id ?: user?.userId, content = text, uuid = uuid)
        // The local copy uses the same uuid as the outgoing message; a frame the socket refused
        // shows as Error ("Not Delivered", tap to resend).
        receiveNewMessage(uuid, if (sent) MessageType.Success() else MessageType.Error(), text, null, null)
        // Brings the just-sent message, at position 0, into view.
        rv_chat?.smoothScrollToPosition(0)
    }

    /**
     * Sends the socket notice for an attachment of a known type. An unknown type sends nothing but
     * still scrolls, and a null type does neither.
     */
    fun sendAttachmentMessage(uuid: String, fileName: String, attachmentItem: AttachmentItem) {
        attachmentItem.type?.let {
            when (it) {
                AttachmentType.AUDIO -> socketApi.sendAttachmentAudio(
                    user?.id ?: user?.userId,
                    fileName = fileName, uuid = uuid
                )
                AttachmentType.VIDEO -> socketApi.sendAttachmentVideo(
                    user?.id ?: user?.userId,
                    fileName = fileName, uuid = uuid
                )
                AttachmentType.IMAGE -> socketApi.sendAttachmentPhoto(
                    user?.id ?: user?.userId,
                    fileName = fileName, uuid = uuid
                )
                else -> Unit
            }
            rv_chat?.smoothScrollToPosition(0)
        }
    }

    /**
     * Wraps the message in a SocketResponse so SocketResponseAction handles it the same way as a
     * frame from the server.
     */
    private fun provideToSocket(message: Message) =
        socketApi.socketSubject.onNext(SocketResponse(message = message))

    /**
     * Builds the local copy of an outgoing message and publishes it; the shown callers are
     * sendMessage and sendAudio.
     */
    fun receiveNewMessage(
        uuid: String,
        messageType: MessageType, text: String, attachmentItem: AttachmentItem?, file: File?
    ) {
        // Shifts the local clock back by the zone's offset at that moment, DST included only while
        // in effect, then formats it without a zone, giving UTC. For example, with a +2 h raw
        // offset, DST in effect and 14:00 local time, this gives "…T11:00:00".
        val utcTimestamp =
            Date(Calendar.getInstance().time.time.let { it - TimeZone.getDefault().getOffset(it) }).format("yyyy-MM-dd'T'HH:mm:ss")
        // The sender is always the logged-in account; the recipient prefers user.userId over
        // user.id.
        val message = Message(
            messageType = messageType, userFromId = PaperIO.authCred.id,
            userToId = this.user?.userId ?: this.user?.id,
            messageContent = text,
            timestamp = utcTimestamp,
            uuid = uuid,
            attachment = attachmentItem
        )
        // Keeps the local file on the message when one is given; the shown callers pass null.
        file?.let { message.file = it }
        // Clears the input field on every call, including voice-note sends, where it may already
        // be empty.
        et_messages.text.clear()
        provideToSocket(message)
    }
    ////////////////////////////////////////////////// endregion

    ////////////////////////////////////////////////// region lifecycle
    override fun initialization(view: View, isFirstInit: Boolean) {
        view.findViewById<ImageView>(R.id.back_chat)?.setOnClickListener {
            activity?.onBackPressed()
        }

        // The argument holds the user as a JSON string. Without it, the header keeps its layout
        // defaults.
        this.arguments?.getString("user")?.let {
            this.user = Gson().fromJson(it, User::class.java)

            view.findViewById<CircleImageView>(R.id.iv_avatar_chat)?.let { avatar ->
                val loader = Coil.loader()
                val builder = LoadRequestBuilder(avatar.context, loader.defaults).data(user?.profilePictureUrl)
                builder.target(avatar)
                loader.load(builder.build())
            }
            view.findViewById<TextView>(R.id.tv_name_chat)?.text = user?.fullName
        }

        // Runs after every edit. It swaps the send icon and sends a typing status, true while the
        // field has text, so each keystroke makes one socket call.
        view.findViewById<EditText>(R.id.et_messages).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.send)
                        .setImageResource(R.drawable.ic_send_disable)
                } else {
                    requireView().findViewById<ImageView>(R.id.send)
                        .setImageResource(R.drawable.ic_send_enable)
                }
                socketApi.sendTypingStatus(
                    destinationId = user?.userId ?: user?.id,
                    isTyping = !s.isNullOrEmpty()
                )
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int, count: Int, after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // Receives both server events and local echoes pushed by provideToSocket, while this view is shown.
        socketSubscription = socketApi.socketSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe(SocketResponseAction<Unit>(this, Ref.ObjectRef()))

        view.findViewById<ImageView>(R.id.send).setOnClickListener {
            val editText = requireView().findViewById<EditText>(R.id.et_messages)
            // The emptiness check uses the untrimmed text, while the text sent is trimmed.
            if (editText.text.toString().isNotEmpty()) {
                sendMessage(editText.text.toString().trim())
            }
        }

        // Requests the first history page, with no continuation token.
        presenter.getList(user?.id ?: user?.userId)

        view.findViewById<CircleImageView>(R.id.iv_avatar)?.setOnClickListener {
            findNavController().navigate(
                R.id.action_chat_to_user_fragment, bundleOf(
                    "user" to (user?.id
                        ?: user?.userId)
                )
            )
        }
        with(view.findViewById<ImageView>(R.id.attach)) {
            setOnClickListener(AttachClickListener(this@ChatFragment))
        }
        initAudio()
        // This must run before the adapter is built. The adapter takes simpleExoPlayer at
        // construction and would get null on the first creation otherwise.
        initAudioPlayer()
        // The last callback loads the next page only while continuationToken is non-null. A resend
        // goes through sendMessage, so it gets a fresh uuid. A new audio selection triggers
        // switchToOtherAudio only when an old id exists and the new id is non-null, but the field
        // is updated every time, even to null. When a message's audio starts, the recording
        // preview is paused.
        chatAdapter = ChatAdapter(
            list = mutableListOf(),
            last = {
                continuationToken?.let { continuationToken ->
                    presenter.getList(user?.id ?: user?.userId, continuationToken)
                }
            },
            onClick = {
                when (it.attachment?.type) {
                    // Only video attachments react to a tap.
                    AttachmentType.VIDEO -> openVideoDialogScreen(it)
                    else -> Unit
                }
            },
            onResent = { text ->
                sendMessage(text)
            },
            onSelectedPlayingAudio = { newId ->
                selectedPlayingAudio?.let { oldId ->
                    newId?.let { chatAdapter.switchToOtherAudio(oldId, newId) }
                }
                selectedPlayingAudio = newId
            },
            onStopPlayingMainPlayer = {
                pauseAudio()
            },
            exoPlayer = simpleExoPlayer
        )

        // The list is attached last, once every callback it needs exists.
        rv_chat.adapter = chatAdapter
    }

    override fun onDestroyView() {
        // initialization subscribes again when the view comes back
        socketSubscription?.unsubscribe()
        // A countdown or recording still running ends with the view, and the microphone is freed
        if (::timer.isInitialized) timer.cancel()
        recorder?.release()
        super.onDestroyView()
    }

    /**
     * Stops the shared player, stores its position for the selected message in the adapter, and
     * then resets the recording preview.
     */
    override fun onPause() {
        simpleExoPlayer?.playWhenReady = false
        simpleExoPlayer?.currentPosition?.let {
            this.selectedPlayingAudio?.let { id ->
                chatAdapter.audioStopPlaying(id, it)
            }
        }
        stopAudio()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Lets the adapter refresh the selected message's audio row after returning.
        this.selectedPlayingAudio?.let { id ->
            chatAdapter.audioUpdatePlaying(id)
        }
    }

    //////////////////////////////////////////////// region audio
    private lateinit var audioUri: Uri
    /**
     * Temporary file of the latest recording, assigned by startRecording. Sending a voice note
     * reads it, so a recording must have been started first.
     */
    private lateinit var audiofile: File
    /**
     * Elapsed recording time in milliseconds. startTimer updates it, and it is reset to 0 when the
     * countdown ends.
     */
    private var time = 0L
    /**
     * The active MediaRecorder, replaced by each startRecording and released when recording stops
     * or the view is destroyed.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Preview player for the recorded file; playFile replaces it each time.
     */
    private var mPlayer: MediaPlayer? = null
    // The recording's timer, or the countdown before it (AudioRecordTouchListener)
    lateinit var timer: CountDownTimer
    /**
     * Countdown that drives the preview's time label and seek bar.
     */
    private var audioTimer: CountDownTimer? = null

    /**
     * Set to the preview duration and then to each position the user seeks to, in milliseconds.
     */
    var lastProgress = 0

    /**
     * Recording limit: 2 × 60 × 1000 = 120000 ms, which is two minutes.
     */
    val audioTimerMaxLength = 2 * 60 * 1000L

    private fun initAudioPlayer() {
        // Creates the player once per fragment instance; when the view is recreated, the same
        // player and listener are kept.
        if (simpleExoPlayer == null) {
            simpleExoPlayer = playerHelperClass.getInstance(requireContext())
            simpleExoPlayer?.addListener(object : Player.EventListener {
                override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
                    Log.i(TAG, "onTimelineChanged")
                }

                override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) = Unit
                override fun onLoadingChanged(isLoading: Boolean) = Unit
                override fun onPlayerError(error: ExoPlaybackException) {
                    Log.i(TAG, "onPlaybackError: ${error.message}")
                }

                override fun onRepeatModeChanged(repeatMode: Int) = Unit
                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = Unit
                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) = Unit
                override fun onSeekProcessed() = Unit

                override fun onPositionDiscontinuity(reason: Int) {
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    Log.i(TAG, "onPlayerStateChanged: playWhenReady = $playWhenReady playbackState = $playbackState")
                    when (playbackState) {
                        Player.STATE_IDLE -> Log.i(TAG, "ExoPlayer idle!")
                        Player.STATE_BUFFERING -> Log.i(TAG, "Playback buffering!")
                        // Once the player is ready, the adapter is told that the selected message
                        // started playing.
                        Player.STATE_READY -> {
                            Log.i(
                                TAG, "ExoPlayer ready! pos: ${simpleExoPlayer!!.currentPosition}"
                                        + " max: ${playerHelperClass.stringForTime(simpleExoPlayer!!.duration.toInt())}"
                            )
                            selectedPlayingAudio?.let {
                                chatAdapter.startPlayingAudio(it)
                            }
                        }
                        // At the end, playWhenReady is cleared so the player won't resume by
                        // itself, and the selected message is marked complete.
                        Player.STATE_ENDED -> {
                            Log.i(TAG, "Playback ended!")
                            simpleExoPlayer?.playWhenReady = false
                            selectedPlayingAudio?.let {
                                chatAdapter.audioPlayingComplete(it)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun initAudio() {
        // Time of the last accepted microphone tap. The listener lambda captures this variable, so
        // its value persists between taps.
        var audioTs = 0L

        iv_delete_chat.setOnClickListener {
            stopAudio()
            clearBottom()
        }
        // Resets the preview and closes the panels, then sends the file from the most recent
        // startRecording.
        iv_send_audio_chat.setOnClickListener {
            stopAudio()
            clearBottom()
            sendAudio(audiofile)
        }

        imageViewStop_chat.setOnClickListener {
            pauseAudio()
        }

        // Pauses any message audio in the shared player, saving its position in the adapter,
        // before the preview starts.
        imageViewPlay_chat.setOnClickListener {
            selectedPlayingAudio?.let {
                simpleExoPlayer?.apply {
                    playWhenReady = false
                    chatAdapter.audioStopPlaying(it, currentPosition)
                }
            }
            startPlaying()
        }
        // Discards the recording and starts a new one by replaying the delete and microphone
        // clicks, in that order.
        iv_repeat_audio.setOnClickListener {
            iv_delete_chat.callOnClick()
            iv_micro.callOnClick()
        }

        iv_micro.setOnClickListener {
            if (checkAudioPermission()) {
                // ignore repeated taps within one second
                if (System.currentTimeMillis() - audioTs < 1000) {
                    return@setOnClickListener
                } else audioTs = System.currentTimeMillis()

                // The screen stays on until clearBottom releases it.
                activity?.let { activity -> keepScreenOn(activity) }
                // If the recorder is in an illegal state, the old one is released and recording is
                // retried once. A second failure propagates.
                // Without a file to record into, the panel closes again and nothing is recorded.
                try {
                    // Resets the record timer label to zero before a new take.
                    tv_timer_record_chat.text = getTimeSeconds(0)
                    if (!startRecording()) return@setOnClickListener clearBottom()
                } catch (ex: IllegalStateException) {
                    recorder?.release()
                    if (!startRecording()) return@setOnClickListener clearBottom()
                }
                requireView().findViewById<CustomRelativeLayout>(R.id.rl_record_chat)?.visibility =
                    View.VISIBLE
                // Starts the two-minute countdown. Its onFinish stops the recording when the limit
                // is reached.
                startTimer(audioTimerMaxLength)
                // The bottom bar is hidden 100 ms after the record panel is shown, if the view is
                // still there.
                requireView().postDelayed({
                    view?.findViewById<CustomRelativeLayout>(R.id.bottom)?.visibility =
                        View.GONE
                    view?.findViewById<CustomRelativeLayout>(R.id.rl_recorded_audio)?.visibility =
                        View.GONE
                }, 100)
            } else {
                requestAudioPermissions()
            }
        }

        // Ends the recording early and moves to the preview if anything was recorded.
        tv_cancel_recording.setOnClickListener {
            stopAudioRecording()
        }
    }

    private fun stopAudioRecording() {
        // The recording time label is hidden from here on.
        requireView().findViewById<TextView>(R.id.tv_timer_record_chat).visibility = View.GONE
        if (recorder != null) {
            // MediaRecorder.stop throws when nothing usable was recorded. Then there is no
            // preview: the timer stops and the panel closes. The recorder is released either way.
            try {
                recorder?.stop()
                showRecord()
            } catch (ignored: Exception) {
                timer.cancel()
                clearBottom()
            } finally {
                recorder?.release()
            }
        }
    }

    fun clearBottom() {
        // Undoes keepScreenOn from the microphone tap, hides the record and preview panels, and
        // restores the input bar. It needs the view to exist.
        activity?.let { noKeepScreenOn(it) }
        requireView().findViewById<CustomRelativeLayout>(R.id.rl_recorded_audio).visibility =
            View.GONE
        requireView().findViewById<CustomRelativeLayout>(R.id.rl_record_chat).visibility =
            View.GONE
        requireView().findViewById<CustomRelativeLayout>(R.id.bottom).visibility = View.VISIBLE
    }

    fun sendAudio(file: File) {
        // The same uuid identifies both the local echo and the upload started below.
        val uuid = UUID.randomUUID().toString()
        receiveNewMessage(
            uuid,
            MessageType.Success(),
            "fileName",
            AttachmentItem(null, null, null, AttachmentType.AUDIO),
            null
        )
        presenter.uploadFile(uuid, file)
    }

    private fun delete() {
        val rowsDeleted = context?.contentResolver?.delete(audioUri, null, null) ?: 0
        if (rowsDeleted > 0) {
            Log.e("DELETEAUDIO", "Deleted")
        } else Log.e("DELETEAUIDO", "Not deleted")
    }

    private fun startPlaying() {
        // The prepared preview resumes where it was paused or dragged to; a new one starts at 0.
        mPlayer?.start() ?: playFile(true)

        // The countdown runs over the time left, in milliseconds.
        startAudioTimer(((mPlayer?.duration ?: 0) - (mPlayer?.currentPosition ?: 0)).toLong())

        // Swaps the play button for the stop button while the preview plays.
        requireView().findViewById<ImageView>(R.id.imageViewPlay_chat).visibility =
            View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.imageViewStop_chat).visibility =
            View.VISIBLE
    }

//////////////////////////////////////////////////////ENDREGION

    //////////////////////////////////////////////// region utils
    private fun startAudioTimer(time: Long) {
        // Ticks every second. For a 30000 ms preview paused at 12000 ms, the countdown starts at
        // 18000. The label shows the time left, and the seek bar's progress becomes 30000 − 18000
        // = 12000, so the bar advances as time runs out.
        audioTimer = object : CountDownTimer(time, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // A remainder of zero or less cancels the countdown instead of updating the views.
                if (millisUntilFinished <= 0) {
                    audioTimer?.cancel()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_time_audio_chat).text =
                        getTimeSeconds(millisUntilFinished)
                    requireView().findViewById<SeekBar>(R.id.seekBar_chat).progress =
                        requireView().findViewById<SeekBar>(R.id.seekBar_chat).max - millisUntilFinished.toInt()
                }
            }

            // Nothing happens here; the preview's completion listener resets the views.
            override fun onFinish() {
            }
        }.also {
            it.start()
        }
    }

    fun checkAudioPermission(): Boolean {
        // All three permissions must already be granted. RxPermissions only reads the current
        // state here and asks for nothing.
        return RxPermissions(requireActivity()).isGranted(Manifest.permission.RECORD_AUDIO)
                && RxPermissions(requireActivity()).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && RxPermissions(requireActivity()).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun requestAudioPermissions() {
        // Asks for the same three permissions with no rationale or options; the result goes to
        // AudioPermissionHandler.
        Permissions.check(
            context,
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            null,
            null,
            AudioPermissionHandler()
        )
    }

    /**
     * Keeps the preview's position and seek bar, so startPlaying continues from there.
     */
    private fun pauseAudio() {
        requireView().findViewById<ImageView>(R.id.imageViewPlay_chat).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageViewStop_chat).visibility =
            View.INVISIBLE
        mPlayer?.pause()
        audioTimer?.cancel()
    }

    /**
     * Resets the preview views to the start and stops the countdown. The player is paused rather
     * than released, so it stays prepared for the next play.
     */
    private fun stopAudio() {
        requireView().findViewById<SeekBar>(R.id.seekBar_chat).progress = 0
        requireView().findViewById<ImageView>(R.id.imageViewPlay_chat).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageViewStop_chat).visibility =
            View.INVISIBLE
        mPlayer?.pause()
        audioTimer?.cancel()
        requireView().findViewById<TextView>(R.id.tv_time_audio_chat).text = "00:00"
    }

    /**
     * Moves from the record panel to the preview panel and stops the recording countdown.
     */
    private fun showRecord() {
        requireView().findViewById<CustomRelativeLayout>(R.id.rl_record_chat).visibility =
            View.GONE
        timer.cancel()
        requireView().findViewById<CustomRelativeLayout>(R.id.rl_recorded_audio).visibility =
            View.VISIBLE
        // On the onFinish path, showRecord runs before recorder.stop. Posting the preview setup
        // 100 ms later means the file is opened only after that stop and release.
        requireView().findViewById<CustomRelativeLayout>(R.id.rl_recorded_audio)
            .postDelayed({
                addRecordingToMediaLibrary()
            }, 100)
    }

    fun startTimer(from: Long) {
        // Counts down from from in one-second steps. CountDownTimer reports the time left, so the
        // elapsed time is from minus that: with from = 120000 and 115000 left, time is 5000 and
        // the label shows getTimeSeconds(5000).
        timer = object : CountDownTimer(from, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (requireView().findViewById<TextView>(R.id.tv_timer_record_chat) == null) return
                time = from - millisUntilFinished
                Log.d("AUDIO_RECORDER", "Time: $time; millisUntilFinished: $millisUntilFinished")
                if (time < from) requireView().findViewById<TextView>(R.id.tv_timer_record_chat).text =
                    getTimeSeconds(time)
            }

            // At the limit, the label shows the full length, the preview opens, and the recorder
            // is stopped and released.
            override fun onFinish() {
                Log.d("AUDIO_RECORDER", "STOP!!! Time: $time")
                requireView().findViewById<TextView>(R.id.tv_timer_record_chat).text =
                    getTimeSeconds(from)
                showRecord()
                recorder?.stop()
                recorder?.release()
                time = 0
            }
        }
        timer.start()
    }

    /**
     * False when no file could be made to record into: nothing is recording then, and the caller
     * takes the recording panel down.
     */
    fun startRecording(): Boolean {
        // Records into a new temporary file in the root of external storage, which needs the
        // storage permissions that checkAudioPermission checks.
        val outputFile = Environment.getExternalStorageDirectory()

        try {
            audiofile = File.createTempFile("sound", ".3gp", outputFile)
        } catch (e: IOException) {
            Log.e(TAG, "external storage access error")
            return false
        }

        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare and start. An IllegalStateException from these calls is handled by the
        // microphone click.
        recorder = MediaRecorder()
        recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder?.setOutputFile(audiofile.path)

        recorder?.prepare()
        recorder?.start()
        return true
    }

    /**
     * Prepares the recorded file for the preview without starting playback.
     */
    private fun addRecordingToMediaLibrary() = playFile()

    private fun playFile(isPlay: Boolean = false) {
        // The previous preview player is reset and dropped before a new one is made.
        if (mPlayer != null) {
            mPlayer?.reset()
            mPlayer = null
        }

        val absPath = audiofile.path
        mPlayer = MediaPlayer()
        mPlayer?.apply {
            reset()
            setDataSource(absPath)

            setOnPreparedListener(null)
            // The preview UI depends on the duration, which is known only once preparation
            // finishes. With isPlay set, the preview starts right after.
            setOnPreparedListener {
                initPlayerUI()
                if (isPlay) mPlayer?.start()
            }
            prepareAsync()

            setOnCompletionListener(null)
            // When the preview finishes, the views go back to the start.
            setOnCompletionListener {
                stopAudio()
            }
        }
    }

    fun initPlayerUI() {
        // The seek bar works in milliseconds, so its max is the duration.
        requireView().findViewById<SeekBar>(R.id.seekBar_chat).max = mPlayer?.duration ?: 0
        requireView().findViewById<SeekBar>(R.id.seekBar_chat).progress = 0

        lastProgress = mPlayer?.duration ?: 0

        // The preview label starts with the recording length shown by the record timer.
        requireView().findViewById<TextView>(R.id.tv_time_audio_chat).text =
            requireView().findViewById<TextView>(R.id.tv_timer_record_chat).text

        requireView().findViewById<SeekBar>(R.id.seekBar_chat).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek. Progress set by the countdown arrives with fromUser
                // false and is ignored, so it never moves the player.
                if (mPlayer != null && fromUser) {
                    mPlayer?.seekTo(progress)
                    requireView().findViewById<TextView>(R.id.tv_time_audio_chat).text =
                        getTimeSeconds(progress.toLong())

                    lastProgress = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    private fun openVideoDialogScreen(message: Message) {
        // A video that is still uploading can't be opened; the user gets an error instead.
        if (message.isLoading) {
            showError(Error("Video currently uploading", 123))
        } else
            message.attachment?.contentUrl?.let {
                // Rotation follows the sensor while the dialog is shown, and portrait is set again
                // when the dialog reports back. Without a content URL, nothing opens.
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                // The video starts from position 0.
                val fullscreen = FullScreenVideoDialog(it, 0L, onResult = {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                })
                fullscreen.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
                fullscreen.show(childFragmentManager, "video")
            }
    }
    //////////////////////////////////////////////// endregion

    //////////////////////////////////////////////// region ErrorResult
    override fun onError(message: Error) {
        // Shows the error and hides any progress dialog.
        showError(message)
        hideProgressDialog()
    }

    override fun presenterDetach() {
        // Passes this presenter to BaseFragment through presenterDetachInterface.
        presenterDetachInterface = presenter
    }
}
//////////////////////////////////////////////// endregion
