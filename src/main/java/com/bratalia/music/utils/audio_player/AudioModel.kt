package com.bratalia.music.utils.audio_player

/**
 * Ordering looks only at name, so models with the same name compare as 0 even when their other
 * fields differ.
 */
data class AudioModel(
    val id: Int? = null,
    val name: String? = null,
    val language: String? = null,
    val image: String? = null,
    val imageResource: Int? = null,
    val resource: Int? = null,
    var isChecked: Boolean = false,
    var isPlaying: Boolean = false,
    var maxDuration: Int = 0,
    var currentPosition: Long = 0
):Comparable<AudioModel>{
    // Models without a name sort first; a missing name on the other side compares as empty.
    override fun compareTo(other: AudioModel): Int {
        return name?.compareTo(other.name ?: "") ?: -1
    }
}
