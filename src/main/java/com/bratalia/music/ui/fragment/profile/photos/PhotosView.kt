/*
 * Callback the presenter uses to deliver each loaded photo page, on top of the base contracts.
 */
package com.bratalia.music.ui.fragment.profile.photos

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.PhotosResponse

interface PhotosView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(listResponse: PhotosResponse)
}
