package com.bratalia.music.network

import com.bratalia.music.PaperIO
import com.bratalia.music.model.Error
import com.bratalia.music.model.favorites.FavoritesResponse
import com.bratalia.music.model.history.HistoryResponse
import com.bratalia.music.model.notification.NotificationResponse
import com.bratalia.music.model.requests.FilterRequest
import com.bratalia.music.model.requests.UpdatePostRequest
import com.bratalia.music.model.search.search_user.UserSearchResponse

/**
 * Wraps contentAPI calls and reports every result through the success and error callbacks rather
 * than through return values.
 */
class API {

    /**
     * gets all notifications for a user, following the continuation token page by page
     */
    suspend fun getNotifications(
        username: String,
        uuid: String,
        token : String,
        function: (NotificationResponse) -> Unit,
        onError: (Error) -> Unit
    ) {
        // Results from every page are collected here and delivered together, never page by page.
        val aggregatedList = ArrayList<com.bratalia.music.model.notification.ResultsItem>()
        var notificationsResponse: NotificationResponse?
        var continuationToken: String? = null
        var hasMorePages = true
        while (hasMorePages) {
            // If this call yields null, the token check below also ends the loop and hands over
            // the partial list.
            notificationsResponse = safeApiCallWithPagination(apiCall = {
                contentAPI.getNotificationsAsync(
                    username,
                    token,
                    uuid,
                    continuationToken
                ).await()
            }, bodyExtractor = { response ->
                if (response.isSuccessful) {
                    response.body()
                } else {
                    // A failed HTTP status turns into an empty page with no continuation token, so
                    // the loop ends and function still receives the pages gathered before the
                    // failure.
                    NotificationResponse(null, null)
                }
            }, errorHandler = {
                onError(it)
                hasMorePages = false // Stop pagination on error
            })
            aggregatedList.addAll(notificationsResponse?.results ?: arrayListOf())
            // The last page is the one with no continuation token, and only then is function
            // called, once, with all pages merged and a null token.
            if (notificationsResponse?.continuationToken == null) {
                hasMorePages = false
                function(NotificationResponse(aggregatedList, null))
            } else {
                // The null check above smart-casts the response to non-null here, so the token can
                // be read without another check.
                continuationToken = notificationsResponse.continuationToken
            }
        }
    }

    /**
     * Fetches a single page; the caller must pass back the continuation token from the previous
     * response to get the next one.
     */
    suspend fun getNotifications(
        continuationToken: String?,
        onSuccess: (NotificationResponse) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall(
        {
            // Credentials are read inside the call lambda, so each request uses whatever is stored
            // at that moment.
            val credentials = PaperIO.getAuthCred()
            // contentAPI takes the login token before the uuid, the reverse of the parameter order
            // in the aggregating overloads.
            contentAPI.getNotificationsAsync(
                credentials.username,
                credentials.loginToken,
                credentials.uuid,
                continuationToken,
            )
                .await()
        },
        {
            onSuccess(it)
        },
        {
            onError(it)
        }
    )


    /**
     * gets the user's history, following the continuation token page by page
     */
    suspend fun getHistory(
        username: String,
        uuid: String,
        token : String,
        function: (HistoryResponse) -> Unit,
        onError: (Error) -> Unit
    ) {
        // Filled across pages and passed to function once the last page arrives.
        val aggregatedList = ArrayList<com.bratalia.music.model.history.ResultsItem>()
        var historyResponse: HistoryResponse?
        var continuationToken: String? = null
        var hasMorePages = true
        while (hasMorePages) {
            historyResponse = safeApiCallWithPagination(apiCall = {
                contentAPI.getHistoryAsync(
                    username,
                    token,
                    uuid,
                    continuationToken
                ).await()
            }, bodyExtractor = { response ->
                if (response.isSuccessful) {
                    response.body()
                } else {
                    HistoryResponse(null, null)
                }
            }, errorHandler = {
                onError(it)
                hasMorePages = false // Stop pagination on error
            })
            aggregatedList.addAll(historyResponse?.results ?: arrayListOf())
            if (historyResponse?.continuationToken == null) {
                hasMorePages = false
                function(HistoryResponse(aggregatedList, null))
            } else {
                continuationToken = historyResponse.continuationToken
            }
        }
    }

    /**
     * Single-page counterpart of getHistory; paging is left to the caller through
     * continuationToken.
     */
    suspend fun getHistoryPagination(
        continuationToken: String?,
        onSuccess: (HistoryResponse) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall(
        {
            val credentials = PaperIO.getAuthCred()
            contentAPI.getHistoryAsync(
                credentials.username,
                credentials.loginToken,
                credentials.uuid,
                continuationToken,
            )
                .await()
        },
        {
            onSuccess(it)
        },
        {
            onError(it)
        }
    )

    /**
     * gets the list of favorites a user has, following the continuation token page by page
     */
    suspend fun getFavorites(
        username: String,
        uuid: String,
        token : String,
        function: (FavoritesResponse) -> Unit,
        onError: (Error) -> Unit
    ) {
        // Filled across pages and passed to function once the last page arrives.
        val aggregatedList = ArrayList<com.bratalia.music.model.favorites.ResultsItem>()
        var favoritesResponse: FavoritesResponse?
        var continuationToken: String? = null
        var hasMorePages = true
        while (hasMorePages) {
            favoritesResponse = safeApiCallWithPagination(apiCall = {
                contentAPI.getFavoritesAsync(
                    username,
                    token,
                    uuid,
                    continuationToken
                ).await()
            }, bodyExtractor = { response ->
                if (response.isSuccessful) {
                    response.body()
                } else {
                    FavoritesResponse(null, null)
                }
            }, errorHandler = {
                onError(it)
                hasMorePages = false // Stop pagination on error
            })
            aggregatedList.addAll(favoritesResponse?.results ?: arrayListOf())
            if (favoritesResponse?.continuationToken == null) {
                hasMorePages = false
                function(FavoritesResponse(aggregatedList, null))
            } else {
                continuationToken = favoritesResponse.continuationToken
            }
        }
    }

    /**
     * searches for users matching the filter request
     */
    suspend fun getUserSearch(
        filterRequest: FilterRequest,
        function: (UserSearchResponse) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall(
        {
            contentAPI.findUserAsync(
                filterRequest,
            )
                .await()
        },
        {
            function(it)
        },
        {
            onError(it)
        }
    )

    /**
     * updates a post
     */
    suspend fun updatePost(
        post: UpdatePostRequest,
        function: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall(
        {
            contentAPI.updatePostAsync(
                post,
            )
                .await()
        },
        {
            function(it)
        },
        {
            onError(it)
        }
    )
}
