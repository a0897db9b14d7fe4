/*
 * When a chat voice file finishes playing, this detaches itself, stores the full duration as the
 * fragment's last progress and resets the seek bar and play/stop buttons.
 */
package com.bratalia.music.ui.fragment.chatRoom

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.bratalia.music.R

class PlayFileOnCompletionListener(private val player: MediaPlayer, val fragment: ChatFragment, val path: String, val isPlay: Boolean) : MediaPlayer.OnCompletionListener{

    override fun onCompletion(mp: MediaPlayer) {
        // Cleared first so this instance gets no further completion callbacks from the player.
        player.setOnCompletionListener(null)

        fragment.lastProgress = player.duration
        // The view can be gone by completion time, and requireView would throw then.
        if (fragment.view != null) {
            fragment.requireView().findViewById<SeekBar>(R.id.seekBar_chat).progress = 0
            fragment.requireView().findViewById<ImageView>(R.id.imageViewPlay_chat).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.imageViewStop_chat).visibility = View.INVISIBLE
        }
    }
}
