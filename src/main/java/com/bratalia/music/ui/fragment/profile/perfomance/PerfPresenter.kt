/*
 * Runs the paged video-list request in the base presenter's coroutine scope. It routes the api's
 * success and error callbacks to the view, skipping them when the view is null.
 */
package com.bratalia.music.ui.fragment.profile.perfomance

import com.bratalia.music.base.mvp.BasePresenter

import kotlinx.coroutines.launch

class PerfPresenter(view: PerfView) :
    BasePresenter<PerfView>(view) {
    fun getList(
        username: String?, userId: String, uuid: String?, token: String?,
        continuation: String?
    ) {
        scope.launch {
            api.perfList(
                username,
                { view?.onGetList(it) },
                { view?.onError(it) }, userId, uuid, token,
                continuation
            )
        }
    }
}
