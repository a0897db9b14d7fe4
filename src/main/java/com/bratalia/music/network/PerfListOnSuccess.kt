/*
 * Forwards each PerfResponse unchanged to the wrapped onSuccess callback, adding no handling.
 */
package com.bratalia.music.network

import com.bratalia.music.model.PerfResponse

private class PerfListOnSuccess(private val onSuccess: (PerfResponse) -> Unit) : (PerfResponse) -> Unit {
    override fun invoke(it: PerfResponse) {
        onSuccess.invoke(it)
    }
}
