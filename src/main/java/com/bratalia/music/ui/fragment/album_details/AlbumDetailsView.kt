/*
 * Callbacks the album details presenter invokes: the image list on load, a result string after
 * delete or update, and the inherited onError on failure.
 */
package com.bratalia.music.ui.fragment.album_details

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.album_item.AlbumItemsResponse

interface AlbumDetailsView : PresenterDetachInterface, BasePresenterView {
  fun onGetImagesList(response: AlbumItemsResponse)
  fun onDeleteSuccess(result: String)
  fun onUpdateSuccess(result: String)
}
