/*
 * Wraps an error callback so that every error is forwarded first and then sets a shared
 * Ref.BooleanRef to false, which the caller can read afterwards.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error
import kotlin.jvm.internal.Ref

private class NotificationsErrorFlag(
    private val onError: (Error) -> Unit,
    private val finished: Ref.BooleanRef
) : (Error) -> Unit {

    /**
     * Forwards the error before clearing the flag, so onError still sees it true.
     */
    override fun invoke(it: Error) {
        onError.invoke(it)
        // Cleared on every error.
        finished.element = false
    }
}
