/*
 * Runs two searches in the base presenter's coroutine scope and hands each API result or error to
 * the view, skipping the callback when the view is null.
 */
package com.bratalia.music.ui.fragment.dashboard

import com.bratalia.music.base.mvp.BasePresenter
import com.bratalia.music.model.requests.FilterRequest
import kotlinx.coroutines.launch

class DashboardPresenter(view: DashboardView) : BasePresenter<DashboardView>(view) {
    fun searchAll(text: String) {
        scope.launch {
            api.search(text, { view?.onGetList(it) }, { view?.onError(it) })
        }
    }

    /**
     * needClear is not used here; it is passed back to the view unchanged along with the result.
     */
    fun searchUsers(needClear: Boolean, filterRequest: FilterRequest) {
        scope.launch {
            api.getUserSearch(filterRequest, {
                view?.onGetUserList(needClear, it)
            }, {
                view?.onError(it)
            })
        }
    }
}
