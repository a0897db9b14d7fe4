/*
 * Makes one content-API request for a post's comments with the given credentials, awaits it and
 * returns the raw Retrofit response.
 */
package com.bratalia.music.network

import com.bratalia.music.model.comments.CommentsResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Only the token ref's current element is read here.
 */
private suspend fun fetchComments(
    api: API,
    username: String,
    token: String,
    uuid: String,
    postId: String,
    continuationToken: Ref.ObjectRef<String?>
): Response<CommentsResponse> = api.contentAPI
    .getCommentAsync(
        username,
        token,
        uuid,
        postId,
        continuationToken.element
    )
    .await()
