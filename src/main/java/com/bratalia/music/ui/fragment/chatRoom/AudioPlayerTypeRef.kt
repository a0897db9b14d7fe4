/*
 * Captures the ExoAudioPlayer type as a Kodein type token for injection.
 */
package com.bratalia.music.ui.fragment.chatRoom

import com.bratalia.music.utils.audio_player.ExoAudioPlayer
import org.kodein.di.TypeReference

class AudioPlayerTypeRef : TypeReference<ExoAudioPlayer>()
