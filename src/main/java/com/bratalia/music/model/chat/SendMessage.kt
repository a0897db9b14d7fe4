/*
 * Outgoing text message data in which only receiptId must be non-null.
 */
package com.bratalia.music.model.chat

data class SendMessage(
    val receiptId: String,
    val userId: String?,
    val text: String?
)
