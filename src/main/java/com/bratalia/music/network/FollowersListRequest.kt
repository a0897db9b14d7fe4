/*
 * Fetches one page of followers for userId through contentAPI and suspends until the call
 * completes, returning the raw Retrofit response.
 */
package com.bratalia.music.network

import com.bratalia.music.model.follower.FollowersResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * The continuation token is read from the shared ref when the call is made.
 */
suspend fun followersListRequest(
    api: API,
    username: String,
    token: String,
    uuid: String,
    userId: String,
    continuationToken: Ref.ObjectRef<String?>
): Response<FollowersResponse> =
    api.contentAPI.getFollowersAsync(
        username,
        token,
        uuid,
        userId,
        continuationToken.element
    ).await()
