/*
 * Loads a user's favorites for a FavoriteFeedView: getFavoritesList launches a coroutine in the
 * presenter's scope, calls the api with the given credentials and hands the response or error back
 * to the view.
 */
package com.bratalia.music.ui.fragment.favorite

import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class FavoriteFeedPresenter(view: FavoriteFeedView) :
    BasePresenter<FavoriteFeedView>(view) {

    fun getFavoritesList(username: String?, uuid: String?, token: String?) {

        scope.launch {
            // The nullable credentials pass through unchanged, and the safe calls skip delivery
            // when view is null.
            api.getFavorites(
                username,
                uuid,
                token,
                onSuccess = {
                    view?.onGetList(it)
                },
                onError = { view?.onError(it) })
        }

    }

}
