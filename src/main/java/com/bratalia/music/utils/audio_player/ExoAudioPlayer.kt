/*
 * Declares the operations of an audio player built around ExoPlayer's SimpleExoPlayer: preparing a
 * raw-resource URI, switching playback on and off, reading position and duration, exposing playing
 * and stopped flags as LiveData, and holding a list of AudioModel entries with a selected index.
 */
package com.bratalia.music.utils.audio_player

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

interface ExoAudioPlayer {

    fun addPlayerListener(listener: Player.EventListener)
    fun prepareExoPlayerFromRawResourceUri(uri: Uri)
    fun setPlayWhenReady(play: Boolean)
    fun stringForTime(timeMs: Int): String
    fun getInstance(context: Context):SimpleExoPlayer?
    fun setIsPlaying(isPlaying: Boolean)
    fun getIsPlaying():LiveData<Boolean>
    fun setIsStop(isStop: Boolean)
    fun getIsStop():LiveData<Boolean>
    fun getCurrentPosition():Long
    fun getDuration():Int
    fun setAudioList(list:ArrayList<AudioModel>)
    fun getAudioList():ArrayList<AudioModel>
    fun getCurrentAudioInfo():AudioModel
    fun setAudioPosition(position:Int)
    fun getAudioPosition():Int
}
