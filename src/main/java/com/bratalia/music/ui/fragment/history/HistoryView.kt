/*
 * Callback contract the history presenter uses; onGetHistoryList receives back the clear flag from
 * the request.
 */
package com.bratalia.music.ui.fragment.history

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.history.HistoryResponse

interface HistoryView : PresenterDetachInterface, BasePresenterView {
    fun onGetHistoryList(clear: Boolean, response: HistoryResponse)
}
