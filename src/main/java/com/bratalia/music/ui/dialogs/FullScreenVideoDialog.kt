/*
 * Plays a video full screen inside a dialog, starting at a given position, and passes the playback
 * position to onResult when the dialog is dismissed. onViewCreated keeps the screen on, attaches
 * the player built by MediaPlayerImpl to the PlayerView, and starts playback at currentTimeExo.
 * onPause pauses playback, and onDismiss releases the player, reports the position and lets the
 * screen turn off again.
 */
package com.bratalia.music.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.google.android.exoplayer2.ui.PlayerView
import com.bratalia.music.R
import com.bratalia.music.extentions.keepScreenOn
import com.bratalia.music.extentions.noKeepScreenOn
import com.bratalia.music.utils.player.MediaPlayerImpl

class FullScreenVideoDialog(
    var url: String,
    var currentTimeExo: Long, var onResult: (Long) -> Unit
) : DialogFragment() {

    private val mediaPlayer = MediaPlayerImpl()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.full_screen_video, null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        releasePlayer()
        onResult(getCurrentTime())
        activity?.let {
            noKeepScreenOn(it)
        }
    }

    /**
     * Returns the same mediaPlayer instance, so the view and the control methods all drive one
     * player.
     */
    val player : MediaPlayerImpl get() = mediaPlayer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let {
            keepScreenOn(it)
        }

        requireView().findViewById<PlayerView>(R.id.ep_video_view).also {
            // If the fragment has no context yet, the PlayerView is given a null player and shows
            // nothing.
            it.player = context?.let { context ->
                player.getPlayerImpl(context)
            }
        }
        playFrom(url, currentTimeExo)
    }

    fun setCurrentTimeLine(time: Long) {
        this.mediaPlayer.setCurrentTimeLine(time)
    }

    fun play(url: String){
        mediaPlayer.play(url)
    }

    fun playFrom(url: String, time: Long){
        this.mediaPlayer.playFrom(url, time)
        // Runs after playFrom so playback starts at the requested time; onPause calls the same
        // method with false.
        mediaPlayer.resume_pause(true)
    }

    fun releasePlayer(){
        this.mediaPlayer.releasePlayer()
    }

    fun getCurrentTime(): Long {
        return mediaPlayer.getCurrent()
    }

    override fun onPause() {
        super.onPause()
        mediaPlayer.resume_pause(false)
    }

}
