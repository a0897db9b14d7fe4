/*
 * Callbacks the favorites presenter reports to: onGetList receives the loaded FavoritesResponse,
 * while failures arrive through an inherited onError.
 */
package com.bratalia.music.ui.fragment.favorite

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.favorites.FavoritesResponse

interface FavoriteFeedView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(listResponse: FavoritesResponse)
}
