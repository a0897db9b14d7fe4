package com.bratalia.music.network

import com.bratalia.music.model.favorites.FavoritesResponse

// Success callback that ignores the response
private object EmptyFavoritesHandler : (FavoritesResponse) -> Unit {
    /**
     * Holds no state, so the one instance can be reused freely.
     */
    override fun invoke(it: FavoritesResponse) { }
}
