/*
 * View contract for the bio screen, adding only an update-success callback to the shared
 * interfaces.
 */
package com.bratalia.music.ui.fragment.updateBio

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.PerfResponse

interface UpdateBioView : PresenterDetachInterface, BasePresenterView {
    fun onUpdateSuccess(listResponse: PerfResponse)
}
