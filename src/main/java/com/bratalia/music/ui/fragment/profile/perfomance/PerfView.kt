/*
 * Callback contract for the video grid: delivers one page of results plus the inherited callbacks.
 */
package com.bratalia.music.ui.fragment.profile.perfomance

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.PerfResponse

interface PerfView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(listResponse: PerfResponse)
}
