/*
 * Makes one content-API request for an album's images, awaits it and returns the raw Retrofit
 * response without checking its status.
 */
package com.bratalia.music.network

import com.bratalia.music.model.User
import com.bratalia.music.model.album_item.AlbumItemsResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Only the token ref's current element is read here; this function never writes it.
 */
private suspend fun fetchAlbumImages(
    api: API,
    user: User,
    albumId: String,
    continuationToken: Ref.ObjectRef<String?>
): Response<AlbumItemsResponse> = api.contentAPI
    .getAlbumImagesAsync(
        user.username,
        user.loginToken,
        user.uuid,
        albumId,
        continuationToken.element
    )
    .await()
