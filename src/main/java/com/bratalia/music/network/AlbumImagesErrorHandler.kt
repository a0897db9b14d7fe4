/*
 * Forwards each album-images error to the caller's callback, then clears a shared flag.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error
import kotlin.jvm.internal.Ref

private class AlbumImagesErrorHandler(
    private val onError: (Error) -> Unit,
    private val finished: Ref.BooleanRef
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        onError(it)
        // Anyone holding the same ref then reads false.
        finished.element = false
    }
}
