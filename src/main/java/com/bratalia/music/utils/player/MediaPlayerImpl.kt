/*
 * Keeps at most one ExoPlayer at a time. After releasePlayer, the next getPlayerImpl builds a new
 * player, and getCurrent reports the position saved at release until then, so a caller can resume
 * with playFrom.
 */
package com.bratalia.music.utils.player

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Video player for one screen. getPlayerImpl creates the ExoPlayer that a PlayerView shows; the
 * other calls do nothing until then. The position is kept when the player is released.
 */
class MediaPlayerImpl {

    private var player: SimpleExoPlayer? = null
    private var lastPosition = 0L

    /**
     * Returns the existing player when there is one, so repeated calls share a single instance.
     */
    fun getPlayerImpl(context: Context): Player =
        player ?: SimpleExoPlayer.Builder(context).build().also { player = it }

    fun play(url: String) {
        playFrom(url, 0)
        resume_pause(true)
    }

    /**
     * Loads the url at the given position; whether it plays is left to resume_pause.
     */
    fun playFrom(url: String, time: Long) {
        player?.apply {
            setMediaItem(MediaItem.fromUri(url), time)
            // prepare starts loading the media, and playWhenReady decides whether playback starts
            // once it is ready.
            prepare()
        }
    }

    fun releasePlayer() {
        player?.let {
            // Read before release because the player is dropped afterwards, and getCurrent then
            // falls back to this value.
            lastPosition = it.currentPosition
            it.release()
        }
        player = null
    }

    fun stop() {
        player?.stop()
    }

    fun getCurrent(): Long = player?.currentPosition ?: lastPosition

    fun isInitialized(): Boolean = player != null

    fun setCurrentTimeLine(time: Long) {
        player?.seekTo(time)
    }

    fun resume_pause(play: Boolean) {
        player?.playWhenReady = play
    }
}
