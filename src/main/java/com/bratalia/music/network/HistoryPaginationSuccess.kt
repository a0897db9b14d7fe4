/*
 * Passes each HistoryResponse unchanged to the wrapped onSuccess callback, adding no handling of
 * its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.history.HistoryResponse

class HistoryPaginationSuccess (private val onSuccess: (HistoryResponse) -> Unit) : (HistoryResponse) -> Unit {
    override fun invoke(it: HistoryResponse) {
        onSuccess(it)
    }
}
