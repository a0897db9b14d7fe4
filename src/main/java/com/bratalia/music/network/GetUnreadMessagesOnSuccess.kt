/*
 * Forwards each UnreadResponse unchanged to the wrapped onSuccess callback, adding no handling of
 * its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.UnreadResponse

private class GetUnreadMessagesOnSuccess(private val onSuccess: (UnreadResponse) -> Unit) : (UnreadResponse) -> Unit {
    override fun invoke(it: UnreadResponse) {
        onSuccess.invoke(it)
    }
}
