/*
 * Callbacks the user settings screen receives for photo upload and preference update results.
 */
package com.bratalia.music.ui.fragment.userSettings

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.UploadProfilePhotoResponse

interface UserSettingsView : PresenterDetachInterface, BasePresenterView {
    fun onLoadSuccess(response: UploadProfilePhotoResponse)
    fun onUpdateSuccess(listResponse: PerfResponse)
}
