/*
 * Passes each chat-thread response straight to the wrapped callback, with no state or checks.
 */
package com.bratalia.music.network

import com.bratalia.music.model.chatThread.ChatThreadResponse

private class ChatThreadSuccessHandler(
    private val onSuccess: (ChatThreadResponse) -> Unit
) : (ChatThreadResponse) -> Unit {
    override fun invoke(it: ChatThreadResponse) {
        onSuccess(it)
    }
}
