package com.bratalia.music.network

import com.bratalia.music.PaperIO
import com.bratalia.music.model.Error
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.comments.CommentsResponse
import com.bratalia.music.model.comments.ResultsItem
import com.bratalia.music.model.message_list.User
import com.bratalia.music.model.photoItem.PhotoInfoResponse
import com.bratalia.music.model.postItem.PostResponse
import com.bratalia.music.model.search.SearchResponse
import com.bratalia.music.model.uploadpost.UploadRequest

/**
 * Wraps ContentAPI calls so that each result or failure reaches the caller through onSuccess or
 * onError callbacks.
 */
class API(private val contentAPI: ContentAPI) {

    suspend fun postVideo(up: UploadRequest, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        val authCred = PaperIO.authCred
        // Overwrites any credentials already set on the caller's request with the stored login
        // before it is sent.
        up.apply {
            token = authCred.loginToken
            username = authCred.username
            uuid = authCred.uuid
        }
        safeApiCall(
            call = { contentAPI.uploadPostAsync(up).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
        )
    }

    suspend fun uploadVideo(
            username: String,
            token: String,
            uuid: String,
            type: String = "video/mp4",
            onSuccess: (UploadVideoResponse) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = { contentAPI.uploadVideoAsync(username, token, uuid, type).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    suspend fun uploadAudio(
            username: String,
            token: String,
            uuid: String,
            type: String = "audio/mp3",
            onSuccess: (UploadVideoResponse) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = { contentAPI.uploadAudioAsync(username, token, uuid, type).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    suspend fun getComments(
            username: String,
            postId: String,
            uuid: String,
            token: String,
            onSuccess: (CommentsResponse) -> Unit,
            onError: (Error) -> Unit
    ) {
       // Collects results from every page, so the caller receives a single merged
       // CommentsResponse.
       val  comments = ArrayList<ResultsItem>()
        var cToken:String? = null
        var keepGoing = true

        // Fetch pages until the server returns no continuation token
        while (keepGoing) {
            // Each page is fetched with the token from the previous response; the first request
            // passes null.
            val resp = safeApiCallWithPagination(
                call = { contentAPI.getCommentsAsync(username, token, uuid, postId, cToken).await() },
                onSuccess = {},
                onError = {
                    keepGoing = false
                    onError(it)
                }
            )
            // A null response or null results adds nothing.
            comments.addAll(resp?.results ?: arrayListOf())
            // A missing continuation token ends the loop, so the final page triggers onSuccess
            // once.
            if (resp?.continuationToken == null) {
                keepGoing = false
                // The continuation token is null because all pages are already merged; userTags
                // come from the last page only.
                onSuccess(
                    CommentsResponse(
                        comments,
                        null,
                        resp?.userTags
                    )
                )
            } else {
                cToken = resp?.continuationToken
            }
        }
    }

    suspend fun getPostInfo(
            username: String,
            postId: String,
            uuid: String,
            token: String,
            onSuccess: (PostResponse) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = { contentAPI.getPostAsync(username, token, uuid, postId).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    suspend fun getPhotoInfo(
            username: String,
            postId: String,
            uuid: String,
            token: String,
            onSuccess: (PhotoInfoResponse) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = { contentAPI.getPhotoAsync(username, token, uuid, postId).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    suspend fun search(
            text: String,
            onSuccess: (List<SearchResponse>) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = {
                with(PaperIO.authCred) {
                    // The "ALL" scope searches all kinds of results, unlike searchUser's "USERS";
                    // credentials are read when the call runs.
                    contentAPI.searchAsync(username, loginToken, uuid, "ALL", text).await()
                }
            },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    suspend fun searchUser(
            text: String,
            onSuccess: (List<User>) -> Unit,
            onError: (Error) -> Unit
    ) = with(PaperIO.authCred) {
        safeApiCall(
                call = {
                    contentAPI.searchUserAsync(
                            username,
                            loginToken,
                            uuid,
                            "USERS",
                            text
                    ).await()
                },
                onSuccess = { onSuccess(it) },
                onError = { onError(it) }
        )
    }
}
