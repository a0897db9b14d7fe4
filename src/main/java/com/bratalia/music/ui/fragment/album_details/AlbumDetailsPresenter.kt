/*
 * Launches album requests in the inherited coroutine scope, handing each api call one lambda for
 * success and one for failure, both forwarding to the view.
 */
package com.bratalia.music.ui.fragment.album_details

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class AlbumDetailsPresenter(view: AlbumDetailsView) : BasePresenter<AlbumDetailsView>(view) {

  fun getAlbumItems(albumId: String) {
    scope.launch {
      // With view null, ?. skips both callbacks and the result is dropped.
      api.getAlbumImages(albumId, { view?.onGetImagesList(it) }, { view?.onError(it) })
    }
  }

  fun deleteAlbum(albumId: String) {
    scope.launch {
      api.deleteAlbum(albumId, { view?.onDeleteSuccess(it) }, { view?.onError(it) })
    }
  }

  fun updateAlbum(albumId: String, text: String) {
    scope.launch {
      api.updateAlbum(albumId, text, { view?.onUpdateSuccess(it) }, { view?.onError(it) })
    }
  }
}
