/*
 * Makes one content-API request for feeds with the given credentials and continuation token,
 * returning the awaited Retrofit response without checking its status.
 */
package com.bratalia.music.network

import com.bratalia.music.model.feeds.FeedsResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

private suspend fun fetchFeeds(
    api: API,
    username: String,
    token: String,
    uuid: String,
    continuationToken: Ref.ObjectRef<String?>
): Response<FeedsResponse> = api.contentAPI
    .getFeedsAsync(
        username,
        token,
        uuid,
        continuationToken.element
    )
    .await()
