/*
 * Outgoing audio message data whose text defaults to "audio" unless given.
 */
package com.bratalia.music.model.chat

data class SendAudioMessage(
    val receiptId: String,
    val userId: String?,
    val audioFileName: String?,
    val audioFileType: String?,
    val text: String = "audio"
)
