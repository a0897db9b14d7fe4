/*
 * Once the player is prepared, this builds the fragment's player UI and starts playback only when
 * isPlay is set.
 */
package com.bratalia.music.ui.fragment.chatRoom

import android.media.MediaPlayer

class PlayFileOnPreparedListener(private val player: MediaPlayer, val fragment: ChatFragment, val path: String, val isPlay: Boolean)  :MediaPlayer.OnPreparedListener{

    override fun onPrepared(mp: MediaPlayer?) {
        fragment.initPlayerUI()
        if (isPlay) {
            player.start()
        }
    }
}
