package com.bratalia.music.network

import com.bratalia.music.model.history.HistoryResponse

/**
 * Stateless singleton, so one instance can serve every history call.
 */
object HistoryIgnoreSuccess : (HistoryResponse) -> Unit {
    override fun invoke(it: HistoryResponse) {
        // The response is intentionally ignored.
    }
}
