/*
 * Passes each MessageListResponse unchanged to the wrapped onSuccess callback, adding no handling
 * of its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.message_list.MessageListResponse

class MessageListSuccess(
    private val onSuccess: (MessageListResponse) -> Unit
) : (MessageListResponse) -> Unit {
    override fun invoke(it: MessageListResponse) {
        onSuccess(it)
    }
}
