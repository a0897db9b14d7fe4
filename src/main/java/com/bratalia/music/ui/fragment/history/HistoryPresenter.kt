/*
 * Runs each history request in a coroutine on the base scope. The api result or error is passed to
 * the view, along with the unchanged clear flag.
 */
package com.bratalia.music.ui.fragment.history

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class HistoryPresenter(view: HistoryView) : BasePresenter<HistoryView>(view) {
    fun getHistoryList(clear: Boolean, continuationToken: String?) {
        scope.launch {
            api.getHistoryPagination(continuationToken, {
                view?.onGetHistoryList(clear, it)
            }, {
                view?.onError(it)
            })
        }
    }

}
