/*
 * Contract through which the presenter hands the album list to the fragment, beside the base view
 * and detach interfaces.
 */
package com.bratalia.music.ui.fragment.upload.uploadPhoto

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.AlbumListResponse

interface UploadPhotoView: PresenterDetachInterface, BasePresenterView {
    fun onGetList(albumListResponse: AlbumListResponse)
}
