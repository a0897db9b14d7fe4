/*
 * Passes each feeds response straight to the wrapped callback, adding no state or checks.
 */
package com.bratalia.music.network

import com.bratalia.music.model.feeds.FeedsResponse

private class FeedsSuccessHandler(
    private val onSuccess: (FeedsResponse) -> Unit
) : (FeedsResponse) -> Unit {
    override fun invoke(it: FeedsResponse) {
        onSuccess(it)
    }
}
