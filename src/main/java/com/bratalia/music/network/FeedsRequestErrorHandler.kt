/*
 * Forwards each feeds error to the caller's callback, then sets the shared finished flag to false.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error
import kotlin.jvm.internal.Ref

private class FeedsRequestErrorHandler(
    private val onError: (Error) -> Unit,
    private val finished: Ref.BooleanRef
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
        finished.element = false
    }
}
