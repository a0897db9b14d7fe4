/*
 * Callbacks through which the albums presenter hands a loaded page to the screen, along with the
 * shared error and detach hooks.
 */
package com.bratalia.music.ui.fragment.profile.albums

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.AlbumListResponse

interface AlbumsView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(albumListResponse: AlbumListResponse)
}
