/*
 * Outgoing image message data whose text defaults to "image" unless given.
 */
package com.bratalia.music.model.chat

data class SendImageMessage(
    val receiptId: String,
    val userId: String?,
    val imageFileName: String?,
    val imageFileType: String?,
    val text: String = "image"
)
