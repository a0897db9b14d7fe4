/*
 * Fetches one page of history through contentAPI, passing the continuation token's current value,
 * and suspends until the Retrofit response arrives.
 */
package com.bratalia.music.network

import com.bratalia.music.model.history.HistoryResponse
import kotlin.jvm.internal.Ref
import retrofit2.Response

suspend fun historyRequest(
    api: API,
    username: String,
    token: String,
    uuid: String,
    continuationToken: Ref.ObjectRef<String?>
): Response<HistoryResponse> =
    api.contentAPI.getHistoryAsync(
        username,
        token,
        uuid,
        continuationToken.element
    ).await()
