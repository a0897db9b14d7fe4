/*
 * Makes one content-API request for favorites, taking no item id, awaits it and returns the raw
 * Retrofit response.
 */
package com.bratalia.music.network

import com.bratalia.music.model.favorites.FavoritesResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Reads the token ref's element once and never writes it.
 */
private suspend fun fetchFavorites(
    api: API,
    username: String,
    token: String,
    uuid: String,
    continuationToken: Ref.ObjectRef<String?>
): Response<FavoritesResponse> = api.contentAPI
    .getFavoritesAsync(
        username,
        token,
        uuid,
        continuationToken.element
    )
    .await()
