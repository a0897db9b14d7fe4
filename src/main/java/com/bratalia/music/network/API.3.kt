package com.bratalia.music.network

import com.bratalia.music.PaperIO
import com.bratalia.music.model.Error
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.follower.ResultsItem

typealias Callback<T> = (T) -> Unit
typealias ErrorCallback<T> = (T) -> Unit

/**
 * Both dependencies default to providers; passing other instances replaces every network call made
 * through this class.
 */
class API(val contentAPI: ContentAPI = ContentAPIProvider(), val authAPI: AuthAPI = AuthAPIProvider()) {

    suspend fun getFollowersList(
        username: String?,
        userId: String?,
        uuid: String?,
        token: String?,
        onSuccess: Callback<FollowersResponse>,
        onError: ErrorCallback<Error>
    ) {
        var needNewCall = true
        val resultsItemList = mutableListOf<ResultsItem>()
        // A null token asks for the first page; each later pass sends the token from the previous
        // response.
        var continuationToken: String? = null
        // Keep requesting pages until the server returns no continuation token
        while (needNewCall) {
            val response =
                safeApiCallWithPagination(
                    {
                        val request = contentAPI.getFollowersAsync(
                            username = username,
                            token = token,
                            uuid = uuid,
                            userId = userId,
                            continuationToken = continuationToken
                        )
                        request.await()
                    },
                    { it ?: null },
                    {
                        // Clearing the flag ends the loop after this pass, so no further pages are
                        // requested once an error is reported.
                        needNewCall = false
                        onError(it)
                    }
                ) as FollowersResponse?
            resultsItemList += response?.results ?: arrayListOf()
            // A null response also lands here, so the loop always ends on a missing token,
            // whatever the cause.
            if (response?.continuationToken == null) {
                needNewCall = false
                // The merged response carries a null token because every page has been read; pages
                // of 50, 50 and 20 arrive as one response of 120 items.
                val responseWithMerged = FollowersResponse(continuationToken = null, results = resultsItemList)
                onSuccess(responseWithMerged)
            } else {
                continuationToken = response.continuationToken
            }
        }
    }

    /**
     * This single-page overload reads credentials from PaperIO.authCred, not from arguments; the
     * caller pages by passing back each continuation token.
     */
    suspend fun getFollowersList(
        userId: String,
        continuationToken: String,
        onSuccess: Callback<FollowersResponse>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            val authCred = PaperIO.authCred
            // Positional order is username, token, uuid, userId, continuationToken, matching the
            // named arguments used above.
            contentAPI.getFollowersAsync(
                authCred.username,
                authCred.loginToken,
                authCred.uuid,
                userId,
                continuationToken
            ).await()
        },
        onSuccess,
        onError
    )

    suspend fun getFollowingList(
        username: String?,
        userId: String?,
        uuid: String?,
        token: String?,
        onSuccess: Callback<FollowersResponse>,
        onError: ErrorCallback<Error>
    ) {
        var needNewCall = true
        val resultsItemList = mutableListOf<ResultsItem>()
        var continuationToken: String? = null
        // Keep requesting pages until the server returns no continuation token
        while (needNewCall) {
            val response =
                safeApiCallWithPagination(
                    {
                        val request = contentAPI.getFollowingAsync(
                            username = username,
                            token = token,
                            uuid = uuid,
                            userId = userId,
                            continuationToken = continuationToken
                        )
                        request.await()
                    },
                    { it ?: null },
                    {
                        needNewCall = false
                        onError(it)
                    }
                ) as FollowersResponse?
            resultsItemList += response?.results ?: arrayListOf()
            // Same paging rule as the followers list; following results also arrive as a
            // FollowersResponse.
            if (response?.continuationToken == null) {
                needNewCall = false
                val responseWithMerged = FollowersResponse(continuationToken = null, results = resultsItemList)
                onSuccess(responseWithMerged)
            } else {
                continuationToken = response.continuationToken
            }
        }
    }

    suspend fun getFollowingList(
        userId: String,
        continuationToken: String,
        onSuccess: Callback<FollowersResponse>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            val authCred = PaperIO.authCred
            contentAPI.getFollowingAsync(
                authCred.username,
                authCred.loginToken,
                authCred.uuid,
                userId,
                continuationToken
            ).await()
        },
        onSuccess,
        onError
    )

    suspend fun uploadPhoto() {
    }

    suspend fun postComment(
        username: String,
        postId: String,
        uuid: String,
        token: String,
        isPicture: Boolean,
        text: String,
        onSuccess: Callback<String?>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            // Token is passed before uuid here, unlike this method's own parameter order.
            contentAPI.postCommentAsync(username, token, uuid, postId, isPicture, text)
                .await()
        },
        onSuccess,
        onError
    )


    suspend fun postLike(
        username: String,
        postId: String,
        uuid: String,
        token: String,
        onSuccess: Callback<String?>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            contentAPI.postLikeAsync(username, token, uuid, postId).await()
        },
        onSuccess,
        onError
    )

    suspend fun postRating(
        username: String,
        postId: String,
        uuid: String,
        token: String,
        rating: Float,
        isPicture: Boolean? = null,
        onSuccess: Callback<String?>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            // toInt truncates toward zero, so 4.7 is sent as 4 and 0.9 as 0.
            contentAPI.postRatingAsync(username, token, uuid, postId, rating.toInt(), isPicture)
                .await()
        },
        onSuccess,
        onError
    )

}
