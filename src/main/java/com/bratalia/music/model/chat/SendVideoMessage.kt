/*
 * Outgoing video message data whose text defaults to "video" unless given.
 */
package com.bratalia.music.model.chat

data class SendVideoMessage(
    val receiptId: String,
    val userId: String?,
    val videoFileName: String?,
    val videoFileType: String?,
    val text: String = "video"
)
