package com.bratalia.music.network

import com.bratalia.music.PaperIO
import com.bratalia.music.model.Error
import com.bratalia.music.model.PhotoItem
import com.bratalia.music.model.album_item.AlbumItemsResponse
import com.bratalia.music.model.chatThread.ChatThreadResponse
import com.bratalia.music.model.feeds.Feed
import com.bratalia.music.model.feeds.FeedsResponse
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.feeds.ResultsItem
import com.bratalia.music.model.latest_post.LatestPostResponse
import kotlin.jvm.internal.Ref

/**
 * Wraps ContentAPI calls. Each request sends the username, login token and uuid, plus the
 * continuation token for the page wanted.
 */
class API {

    private val contentAPI: ContentAPI

    suspend fun getChatThread(
        threadId: String, continuationToken: String?,
        onSuccess: (ChatThreadResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        safeApiCall(
            {
                // Credentials are read from PaperIO.authCred when the call runs, so they are the
                // ones current at that moment.
                PaperIO.authCred.let {
                    return@let contentAPI.getChatThreadAsync(
                        it.username, it.loginToken, it.uuid, threadId, continuationToken
                    ).await()
                }
            },
            { onSuccess(it) },
            { onError(it) }
        )
    }

    // Fetches every page of the feed, then hands the combined results to function.
    suspend fun getFeeds(
        username: String,
        uuid: String,
        token: String,
        function: (result: FeedsResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        val finalResults = arrayListOf<ResultsItem>()
        // Starts as null so the first request asks for the first page. Later requests send the
        // token from the previous response.
        val continueToken = Ref.ObjectRef<String?>().apply { element = null }
        val hasMore = Ref.BooleanRef().apply { element = true }
        do {
            // The page comes from the return value, so the success callback is left empty.
            val results = safeApiCallWithPagination(
                {
                    return@safeApiCallWithPagination contentAPI.getFeedsAsync(
                        commonName = username,
                        accessToken = token,
                        uuid = uuid,
                        continuationToken = continueToken.element
                    ).await()
                },
                {},
                {
                    // Clearing hasMore makes the loop stop after this pass.
                    hasMore.element = false
                    onError(it)
                }
            )
            // A null response or feed adds nothing, and the null branch below then ends the loop.
            finalResults.addAll(results?.feed?.results ?: arrayListOf())
            // The loop ends only on a null continuation token. function runs once, with every page
            // gathered so far, and the returned token is set to null.
            when (results?.feed?.continuationToken) {
                null -> {
                    hasMore.element = false
                    function(FeedsResponse(Feed(finalResults, null)))
                }

                else -> continueToken.element = results?.feed?.continuationToken
            }
        }while (hasMore.element)
    }

    /**
     * Fetches a single page. The caller passes the token to move on to the next page.
     */
    suspend fun getFeeds(
        continuationToken: String?,
        onSuccess: (result: FeedsResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        safeApiCall(
            {
                PaperIO.authCred.let {
                    return@let contentAPI.getFeedsAsync(
                        it.username,
                        it.loginToken,
                        it.uuid,
                        continuationToken = continuationToken
                    ).await()
                }
            },
            { onSuccess(it) },
            { onError(it) }
        )
    }

    suspend fun getLatestPost(
        continuationToken: String?,
        onSuccess: (result: LatestPostResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        safeApiCall(
            {
                PaperIO.authCred.let {
                    return@let contentAPI.getLatestPostAsync(
                        it.username,
                        it.loginToken,
                        it.uuid,
                        continuationToken
                    ).await()
                }
            },
            { onSuccess(it) },
            { onError(it) }
        )
    }

    // Fetches every page of latest posts, then hands the combined results to function.
    suspend fun getLatestPost(
        function: (result: LatestPostResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        val finalResults = arrayListOf<MediaPost>()
        val continueToken = Ref.ObjectRef<String?>().apply { element = null }
        val hasMore = Ref.BooleanRef().apply { element = true }
        // Credentials are read once, so every page uses the same ones even if authCred changes
        // partway through.
        val user = PaperIO.authCred
        do {
            val results = safeApiCallWithPagination(
                {
                    return@safeApiCallWithPagination contentAPI.getLatestPostAsync(
                        commonName = user.username,
                        accessToken = user.loginToken,
                        uuid = user.uuid,
                        continuationToken = continueToken.element
                    ).await()
                },
                {},
                {
                    hasMore.element = false
                    onError(it)
                }
            )
            // A null response adds nothing and also ends the loop in the branch below.
            finalResults.addAll(results?.results ?: arrayListOf())
            when (results?.continuationToken) {
                null -> {
                    hasMore.element = false
                    function(LatestPostResponse(finalResults, null))
                }

                else -> continueToken.element = results?.continuationToken
            }
        }while (hasMore.element)
    }

    // Fetches every page of the album, then hands the combined images to function.
    suspend fun getAlbumImages(
        albumId: String,
        function: (result: AlbumItemsResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        val finalResults = arrayListOf<PhotoItem>()
        val continueToken = Ref.ObjectRef<String?>().apply { element = null }
        val hasMore = Ref.BooleanRef().apply { element = true }
        // Credentials are read once for all pages of this album.
        val user = PaperIO.authCred
        do {
            val results = safeApiCallWithPagination(
                {
                    return@safeApiCallWithPagination contentAPI.getAlbumImagesAsync(
                        commonName = user.username,
                        accessToken = user.loginToken,
                        uuid = user.uuid,
                        continuationToken = continueToken.element,
                        albumId = albumId
                    ).await()
                },
                {},
                {
                    hasMore.element = false
                    onError(it)
                }
            )
            finalResults.addAll(results?.results ?: arrayListOf())
            when (results?.continuationToken) {
                null -> {
                    hasMore.element = false
                    // The combined list goes out with a null token, since nothing remains to
                    // fetch.
                    function(AlbumItemsResponse(finalResults, null))
                }

                else -> continueToken.element = results?.continuationToken
            }
        } while (hasMore.element)
    }

}
