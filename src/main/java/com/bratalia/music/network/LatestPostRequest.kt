/*
 * Fetches latest posts through contentAPI using the user's username, loginToken and uuid plus the
 * current continuation token, then awaits the Retrofit response.
 */
package com.bratalia.music.network

import com.bratalia.music.model.User
import com.bratalia.music.model.latest_post.LatestPostResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

suspend fun latestPostRequest(
    api: API,
    user: User,
    continuationToken: Ref.ObjectRef<String?>
): Response<LatestPostResponse> =
    api.contentAPI.getLatestPostAsync(
        user.username,
        user.loginToken,
        user.uuid,
        continuationToken.element
    ).await()
