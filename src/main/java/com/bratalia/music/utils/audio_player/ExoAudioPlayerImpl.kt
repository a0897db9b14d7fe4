/*
 * Wraps one SimpleExoPlayer, built in init, together with two LiveData flags and an audio list
 * with a selected index. A caller prepares a raw-resource URI, then switches playWhenReady to
 * start or pause. Position and duration are read straight from the player, and fall back to zero
 * when no player exists. The list and index are kept apart from the player, so changing the index
 * does not change what is prepared or playing. The eventListener object logs player callbacks and
 * only acts when playback ends.
 */
package com.bratalia.music.utils.audio_player

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import java.util.Formatter
import java.util.Locale

class ExoAudioPlayerImpl(val context: Context) : ExoAudioPlayer {
    private val TAG = "ExoAudioPlayer"
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Set to false in init, while isStop gets no initial value, so observers of isStop receive
     * nothing until setIsStop is first called.
     */
    private val isPlaying = MutableLiveData<Boolean>()
    private val isStop = MutableLiveData<Boolean>()
    /**
     * Index read by getCurrentAudioInfo; it is not bounds-checked and not adjusted when the list
     * is replaced.
     */
    private var audioPosition = 0
    private var audioList = ArrayList<AudioModel>()


    init {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        // The player is created once per instance, and every method below works on this same
        // object.
        exoPlayer = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(loadControl).build()
        isPlaying.value = false
    }

    /**
     * Returns the player built in init, whatever context is passed.
     */
    override fun getInstance(context: Context):SimpleExoPlayer?{
        return exoPlayer
    }

    /**
     * Every callback except onPlayerStateChanged only logs or does nothing.
     */
    private val eventListener = object : Player.EventListener {
        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            Log.i(TAG, "onTimelineChanged")
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            Log.i(TAG, "onPlaybackError: " + error.message)
        }

        override fun onLoadingChanged(isLoading: Boolean) {

        }

        override fun onPositionDiscontinuity(reason: Int) {

        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.i(
                TAG,
                "onPlayerStateChanged: playWhenReady = " + playWhenReady.toString() + " playbackState = " + playbackState
            )
            when (playbackState) {
                Player.STATE_ENDED -> {
                    Log.i(TAG, "Playback ended!")
                    //Stop playback and return to start position
                    setPlayWhenReady(false)
                    exoPlayer!!.seekTo(0)
                }
                Player.STATE_READY -> {
                    // The duration is truncated to Int before formatting, so it follows the same
                    // range limits as getDuration.
                    Log.i(
                        TAG,
                        "ExoPlayer ready! pos: " + exoPlayer!!.currentPosition + " max: " + stringForTime(
                            exoPlayer!!.duration.toInt()
                        )
                    )
                }
                Player.STATE_BUFFERING -> Log.i(TAG, "Playback buffering!")
                Player.STATE_IDLE -> Log.i(TAG, "ExoPlayer idle!")
            }
        }

        fun onPositionDiscontinuity() {
            Log.i(TAG, "onPositionDiscontinuity")
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

        }

        override fun onSeekProcessed() {

        }
    }

    override fun addPlayerListener(listener: Player.EventListener) {
        exoPlayer?.addListener(listener)
    }

    /**
     * Opening the data source first lets its resolved uri be used for the media item; if opening
     * throws, the trace is printed and the passed uri is used instead.
     */
    override fun prepareExoPlayerFromRawResourceUri(uri: Uri) {
        exoPlayer?.let { exoPlayer ->
            val dataSpec = DataSpec(uri)
            val rawResourceDataSource = RawResourceDataSource(context)
            try {
                rawResourceDataSource.open(dataSpec)
            } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
                e.printStackTrace()
            }

            // The factory hands out this one already-opened data source instance on every call.
            val factory = DataSource.Factory { rawResourceDataSource }
            val audioSource = ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(rawResourceDataSource.uri ?: uri))
            //Prepare the player with the source.
            exoPlayer.prepare(audioSource)
        }
    }

    override fun setPlayWhenReady(play: Boolean) {
        exoPlayer?.let { exoPlayer ->
            exoPlayer.playWhenReady = play
        }
    }

    /**
     * Splits milliseconds into fields, for example 3725000 gives 3725 seconds, then 5 seconds, 62
     * % 60 = 2 minutes and 1 hour, so "1:02:05"; 65000 has no hours and gives "01:05". Sub-second
     * remainders are dropped.
     */
    override fun stringForTime(timeMs: Int): String {
        val mFormatBuilder = StringBuilder()
        // Uses the default locale, so the digits can differ by device language.
        val mFormatter = Formatter(mFormatBuilder, Locale.getDefault())
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        mFormatBuilder.setLength(0)
        return if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    override fun setIsPlaying(isPlaying: Boolean) {
        // LiveData.setValue must be called on the main thread.
        this.isPlaying.value = isPlaying
    }

    override fun getIsPlaying(): LiveData<Boolean> {
        return isPlaying
    }

    override fun getCurrentPosition(): Long {
        // Returns 0 when there is no player.
        exoPlayer?.let { player->
            return player.currentPosition
        }
        return 0L
    }

    override fun getDuration(): Int {
        // toInt keeps only the low 32 bits of the Long duration, so values outside the Int range
        // wrap.
        exoPlayer?.let { player->
            return player.duration.toInt()
        }
        return 0
    }

    override fun setAudioList(list: ArrayList<AudioModel>) {
        // Clearing first also empties the list object an earlier getAudioList caller may still
        // hold, unless that list is the one passed in. The new list is kept by reference, and
        // audioPosition is not reset.
        if (list !== audioList) audioList.clear()
        audioList = list
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change the player's
     * list.
     */
    override fun getAudioList(): ArrayList<AudioModel> = audioList

    override fun getCurrentAudioInfo(): AudioModel {
        // Throws IndexOutOfBoundsException when the list is empty or the index is out of range.
        return audioList[audioPosition]
    }

    override fun setAudioPosition(position: Int) {
        // No range check here; an invalid value only fails later, in getCurrentAudioInfo.
        audioPosition = position
    }

    override fun getAudioPosition() = audioPosition

    override fun setIsStop(isStop: Boolean) {
        this.isStop.value = isStop
    }

    override fun getIsStop(): LiveData<Boolean> {
        return isStop
    }
}
