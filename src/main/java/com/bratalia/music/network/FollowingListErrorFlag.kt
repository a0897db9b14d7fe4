package com.bratalia.music.network

import com.bratalia.music.model.Error
import kotlin.jvm.internal.Ref

class FollowingListErrorFlag(
    private val onError: (Error) -> Unit,
    private val finished: Ref.BooleanRef
) : (Error) -> Unit {
    override fun invoke(it: Error) {
        // Runs before the flag is cleared; if it throws, finished is left unchanged.
        onError(it)
        finished.element = false
    }
}
