/*
 * Forwards each Error it is invoked with to the wrapped onError callback.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class ReportPostErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    override fun invoke(it: Error) = onError(it)
}
