/*
 * Holds one typing update: a receipt id, optional user, two flags.
 */
package com.bratalia.music.model.chat

data class TypingStatus

    (
    val receiptId: String,
    val userId: String?,
    val setTypingState: Boolean,
    val isTyping: Boolean
    )
