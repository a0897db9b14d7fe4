/*
 * Holds one chat-socket payload; every field defaults to null, so callers must check which of
 * receipt, message or typing state is present.
 */
package com.bratalia.music.model.chatThread

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.chat.FromUser
import com.bratalia.music.model.chat.TypingState

data class SocketResponse(
    @SerializedName("sent") val sent: String? = null,
    @SerializedName("receiptId") val receiptId: String? = null,
    @SerializedName("fromUser") val fromUser: FromUser? = null,
    @SerializedName("message") val message: Message? = null,
    @SerializedName("typingState") val typingState: TypingState? = null
)
