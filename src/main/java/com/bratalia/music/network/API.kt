/*
 * Turns the calls of two service objects, authApi and contentAPI, into suspend functions that
 * report through an onSuccess and an onError callback. Every request runs through safeApiResult,
 * which converts a thrown exception or a non-2xx Retrofit response into an Error with a message
 * and a numeric code; safeApiCall then picks the callback. Many methods read the stored
 * credentials from PaperIO themselves, while others take username, uuid and token from the caller.
 * Methods that gather a whole list keep requesting pages until no continuation token comes back,
 * then deliver one merged response whose token is null; overloads that take a token fetch a single
 * page.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error
import com.bratalia.music.model.User
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import retrofit2.Response
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.bratalia.music.PaperIO
import com.bratalia.music.model.AlbumListResponse
import com.bratalia.music.model.ListCategoryResponse
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.PhotoItem
import com.bratalia.music.model.PhotoUploadResponse
import com.bratalia.music.model.PhotosResponse
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.UnreadResponse
import com.bratalia.music.model.UploadProfilePhotoResponse
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.album_item.AlbumItemsResponse
import com.bratalia.music.model.chatThread.ChatThreadResponse
import com.bratalia.music.model.comments.CommentsResponse
import com.bratalia.music.model.comments.ResultsItem as CommentsResultsItem
import com.bratalia.music.model.favorites.FavoritesResponse
import com.bratalia.music.model.feeds.Feed
import com.bratalia.music.model.feeds.FeedsResponse
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.feeds.ResultsItem as FeedsResultsItem
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.follower.ResultsItem
import com.bratalia.music.model.history.HistoryResponse
import com.bratalia.music.model.latest_post.LatestPostResponse
import com.bratalia.music.model.message_list.MessageListResponse
import com.bratalia.music.model.message_list.User as MessageListUser
import com.bratalia.music.model.notification.NotificationResponse
import com.bratalia.music.model.photoItem.PhotoInfoResponse
import com.bratalia.music.model.postItem.PostResponse
import com.bratalia.music.model.requests.CreateAlbumRequest
import com.bratalia.music.model.requests.FilterRequest
import com.bratalia.music.model.requests.UpdatePostRequest
import com.bratalia.music.model.search.SearchResponse
import com.bratalia.music.model.search.search_user.UserSearchResponse
import com.bratalia.music.model.uploadpost.UploadRequest
import com.bratalia.music.model.user_info.UserResponse
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Callback and ErrorCallback expand to the same function type, so a lambda typed as one can be
 * passed where the other is expected; the two names only mark the role a parameter plays.
 */
typealias Callback<T> = (T) -> Unit
typealias ErrorCallback<T> = (T) -> Unit

/**
 * Holds only the two service objects and no paging state: each list-gathering method keeps its
 * token and accumulated items in local variables, so nothing carries over from one call to the
 * next.
 */
class API(
    private val authApi: AuthAPI,
    val contentAPI : ContentAPI)
{

    /**
     * Calls one of the two callbacks after the request has finished, inside this suspend call, so
     * the method returns only once the callback has run. An exception thrown by a callback itself
     * is not caught, because the callbacks run after safeApiResult has returned.
     */
    private suspend fun <T : Any> safeApiCall(
        call: suspend () -> Response<T>,
        onSuccess: (T) -> Unit,
        onError: (Error) -> Unit
    ) {
        when (val result = safeApiResult(call)) {
            is Result.Success<T> -> onSuccess(result.data)
            is Result.Error -> onError(result.exception)
        }
    }


    /**
     * Returns the body of a successful page rather than handing it to a callback, so the caller's
     * loop can read its continuation token. On failure onError runs and null comes back, and the
     * callers treat that null like a page with no token.
     */
    private suspend fun <T : Any> safeApiCallWithPagination(
        call: suspend () -> Response<T>,
        onSuccess: (T) -> Unit,
        onError: (Error) -> Unit,
    ): T ?{
        return when (val result = safeApiResult(call)) {
            is Result.Success ->result.data
            is Result.Error -> {
                onError(result.exception)
                null
            }
        }
    }

    /**
     * Every response, 2xx or not, goes to bodyExtractor, which decides what a failed status becomes;
     * only a call that throws reaches errorHandler, with the same codes as safeApiResult. Declared as
     * an extension so that positional calls resolve to the member above without ambiguity.
     */
    private suspend fun <T : Any> API.safeApiCallWithPagination(
        apiCall: suspend () -> Response<T>,
        bodyExtractor: (Response<T>) -> T?,
        errorHandler: (Error) -> Unit
    ): T? {
        // Stays null when apiCall or bodyExtractor throws, so callers see that failed page as
        // null.
        var body: T? = null
        // The wrapped call always yields a successful Response holding Unit, so the empty success
        // callback runs and the real result leaves through the captured body; an exception from
        // bodyExtractor is caught in the same way as one from apiCall.
        safeApiCall({ body = bodyExtractor(apiCall()); Response.success(Unit) }, {}, errorHandler)
        return body
    }

    /**
     * Turns one request attempt into a Result. Example: a 404 whose error body reads "missing"
     * becomes Error("missing", 404), a 500 becomes Error("Oops! Something went wrong", 500), and
     * any exception other than the two connectivity types becomes Error with its message, or an
     * empty message, and code -1.
     */
    private suspend fun <T : Any> safeApiResult(
        call: suspend () -> Response<T>
    ): Result<T> {
        val response: Response<T>
        // Only Exception subclasses are caught; any other Throwable propagates to the caller of
        // the public method.
        try {
            // Because the catch block always returns, response is definitely assigned after the
            // try, which is why it can be declared as an uninitialized val.
            response = call()
        } catch (e: Exception) {
            // Connectivity failures are reported with a dedicated error code
            val error = if (e is UnknownHostException || e is SocketTimeoutException){
                 Error("No internet connection", 666)
            }else{
                // A null exception message becomes an empty string, and code -1 marks a failure
                // that produced no HTTP status.
                Error(e.message ?:"", -1)
            }
            return Result.Error(error)
        }
        // A 2xx response with a body returns here; the lines below run only for non-2xx statuses
        // and for 2xx responses whose body is null.
        if (response.isSuccessful) {
            // A successful response with no body (e.g. 204) falls through to an Error with its code.
            response.body()?.let { return Result.Success(it) }
        }

        // A 500 gets the fixed text, and its error body is left unread.
        val message = if (response.code() == 500){
            "Oops! Something went wrong"
        } else{
            // string() consumes the error body stream, so the body is read only here. A missing
            // error body, which includes every 2xx response that reaches this point, yields an
            // empty message.
            response.errorBody()?.string() ?:""
        }
        return Result.Error(Error(message, response.code()))
    }

    /**
     * username defaults to null and is forwarded as is; the server's String reply goes to
     * onSuccess.
     */
    suspend fun checkUser(
        username: String? = null,
        email: String,
        onSuccess: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.checkUserAsync(username, email).await()}, onSuccess, onError)

    /**
     * Generates a new random UUID string for every login attempt and sends it as the third
     * argument alongside the username and password; the returned User goes to onSuccess.
     */
    suspend fun authUser(
        username: String? = null,
        password: String,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.loginAsync(username, password, UUID.randomUUID().toString()).await()}, onSuccess, onError)

    /**
     * Same flow as authUser but identifies the account by email; each attempt again gets its own
     * newly generated UUID.
     */
    suspend fun authUserEmail(
        email: String? = null,
        password: String,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.loginEmailAsync(email, password, UUID.randomUUID().toString()).await()}, onSuccess, onError)

    /**
     * The email, null included, is forwarded unchanged, and the String reply goes to onSuccess.
     */
    suspend fun forgotPassword(
        email: String? = null,
        onSuccess: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.forgotPassword(email).await() }, onSuccess, onError)

    /**
     * All five identifiers default to null and are forwarded positionally in the order they are
     * declared here.
     */
    suspend fun sendFCMTokenToServer(
        tokenID: String? = null,
        uuid: String? = null,
        username: String? = null,
        token: String? = null,
        email: String? = null,
        onSuccess: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.sendFCMTokenToServer(tokenID, uuid, username, token, email)
        .await()
    }, onSuccess, onError)

    /**
     * Sends the caller's username, token and uuid in that order; unlike the login methods, no UUID
     * is generated here.
     */
    suspend fun tokenProfile(
        username: String? = null,
        token: String?,
        uuid: String?,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.tokenProfileAsync(username, token, uuid).await() }, onSuccess, onError)


 /**
  * Takes no credentials and no arguments; the configuration list from the server reaches onSuccess
  * unchanged.
  */
 suspend fun getApplicationConfigurations(
        onSuccess: (ArrayList<ApplicationConfigurations>) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.getApplicationConfigurations().await()}, onSuccess, onError)

    /**
     * Forwards uuid, username and token in the declared order, and hands the User returned by
     * activation to onSuccess.
     */
    suspend fun activateUser(
        uuid: String? = null,
        username: String? = null,
        token: String? = null,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.activateAsync(uuid, username, token).await()}, onSuccess, onError)

    /**
     * All four values default to null and are forwarded positionally; failures reach onError
     * through the same mapping as every other call.
     */
    suspend fun reSendActivationCode(
        authKey: String? = null,
        bearerToken: String? = null,
        uuid: String? = null,
        signupID: String? = null,
        onSuccess: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.reSendActivationCode(authKey, bearerToken, uuid, signupID)
        .await()
    }, onSuccess, onError)

    /**
     * A null clearRequest is forwarded as null, and onSuccess receives the response object rather
     * than a User.
     */
    suspend fun silentLogin(
        clearRequest: SigninClearRequest? = null,
        onSuccess: (SigninClearResponse) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.silentLogin(clearRequest).await() },
        onSuccess, onError)


    /**
     * Fetches one page only. The service receives username, token, uuid, userId and
     * continuationToken, which is not the order of the parameters here, so positional callers must
     * follow this declaration and not the service call. Passing the token from a previous response
     * requests the next page.
     */
    suspend fun albumList(
        userId: String?,
        uuid: String?,
        token: String?,
        username: String?,
        continuationToken: String?,
        onSuccess: (AlbumListResponse) -> Unit,
        onError: (Error) -> Unit
    ) {

        // The wrapping lambdas only forward, so onSuccess and onError behave as if they were
        // passed straight through.
        safeApiCall(
            {
                contentAPI.albumListAsync(
                    username,
                    token,
                    uuid,
                    userId,
                    continuationToken
                ).await()
            },
            { onSuccess(it) },
            { onError(it) }
        )

    }


    /**
     * Sends the given body together with the stored credentials; the part is handed to the service
     * untouched, and the upload response goes to onSuccess.
     */
    suspend fun uploadPhoto(
        part: RequestBody,
        onSuccess: (PhotoUploadResponse) -> Unit,
        onError: (Error) -> Unit
    ) {

        // Read outside the request lambda, so any exception from getAuthCred() reaches the caller
        // directly instead of being turned into an Error for onError.
        val authCred = PaperIO.getAuthCred()

        safeApiCall(
            {
                contentAPI.uploadPhotoAsync(
                    part,
                    authCred.loginToken,
                    authCred.uuid,
                    authCred.username
                ).await()
            },
            { onSuccess(it) },
            { onError(it) }
        )

    }


    /**
     * onSuccess and onError sit between username and the remaining arguments, so callers that pass
     * lambdas need named arguments for the rest. One page per call; the service receives username,
     * token, uuid, userId and continuationToken.
     */
    suspend fun photosList(
        username: String?, onSuccess: (PhotosResponse) -> Unit,
        onError: (Error) -> Unit,
        userId: String?,
        uuid: String?,
        token: String?,
        continuationToken: String?
    ) {

        safeApiCall(
            {
                contentAPI.photosListAsync(
                    username,
                    token,
                    uuid,
                    userId,
                    continuationToken
                ).await()
            },
            { onSuccess(it) },
            { onError(it) }
        )

    }


    /**
     * Same layout and argument order as photosList, but calls the performance list endpoint and
     * returns a PerfResponse; one page per call.
     */
    suspend fun perfList(
        username: String?, onSuccess: (PerfResponse) -> Unit,
        onError: (Error) -> Unit,
        userId: String?,
        uuid: String?,
        token: String?,
        continuationToken: String?
    ) {

        safeApiCall(
            {
                contentAPI.perfListAsync(
                    username,
                    token,
                    uuid,
                    userId,
                    continuationToken
                ).await()
            },
            { onSuccess(it) },
            { onError(it) }
        )

    }


    /**
     * The map is sent unchanged; onSuccess receives the response body's toString() rather than the
     * body object itself.
     */
    suspend fun updateUser(
        onSuccess: (editUser: String) -> Unit,
        onError: (Error) -> Unit,
        map: HashMap<String, Any?>
    ) {
        safeApiCall({ contentAPI.editUserAsync(map).await() }, { onSuccess(it.toString()) }, { onError(it) })

    }


    /**
     * Uses authApi, not contentAPI; the map goes out as given and the User from the server reaches
     * onSuccess.
     */
    suspend fun register(
        map: HashMap<String, Any>,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) {
        safeApiCall({ authApi.registerAsync(map).await() }, { onSuccess(it) }, { onError(it) })
    }


    /**
     * Fetches the category array with no credentials and no paging.
     */
    suspend fun getList(
        onSuccess: (Array<ListCategoryResponse>) -> Unit,
        onError: (Error) -> Unit
    ) {
        safeApiCall({ contentAPI.getCategoryListAsync().await() }, { onSuccess(it) }, { onError(it) })
    }


    /**
     * filterNotNull drops null entries before delivery, so a reply of ["a", null, "b"] reaches
     * onSuccess as ["a", "b"].
     */
    suspend fun getEthnicitiesList(
        onSuccess: (List<String>) -> Unit,
        onError: (Error) -> Unit
    ) {
        safeApiCall({ contentAPI.getEthnicityListAsync().await() }, { onSuccess(it.filterNotNull()) }, { onError(it) })
    }


    /**
     * Requests pages until one comes back with no continuation token, then delivers all results in
     * one FollowersResponse with a null token. Example: page one returns [a, b] with token t1 and
     * page two returns [c] with none, so onSuccess receives [a, b, c].
     */
    suspend fun getFollowersList(
        username: String?,
        userId: String?,
        uuid: String?,
        token: String?,
        onSuccess: Callback<FollowersResponse>,
        onError: ErrorCallback<Error>
    ) {
        // Cleared either by the error callback or when the last page arrives; both paths end the
        // loop after the current pass.
        var needNewCall = true
        val resultsItemList = mutableListOf<ResultsItem>()
        var continuationToken: String? = null
        // Keep requesting pages until the server returns no continuation token
        while (needNewCall) {
            val response =
                safeApiCallWithPagination(
                    {
                        contentAPI.getFollowersAsync(
                            userName = username,
                            token = token,
                            uuid = uuid,
                            userId = userId,
                            continuationToken = continuationToken
                        ).await()
                    },
                    {},
                    {
                        needNewCall = false
                        onError(it)
                    }
                )
            // A failed page is null and adds nothing. Its null token also takes the branch below,
            // so after onError has run, the items gathered so far are still delivered to
            // onSuccess.
            resultsItemList += response?.results ?: arrayListOf()
            if (response?.continuationToken == null) {
                needNewCall = false
                val responseWithMerged = FollowersResponse(continuationToken = null, results = resultsItemList)
                onSuccess(responseWithMerged)
            } else {
                // Reached only when response is non-null, since a null response makes the
                // condition above true; that is why no safe call is needed here.
                continuationToken = response.continuationToken
            }
        }
    }

    /**
     * Fetches a single page with the caller's token. The stored credentials are read inside the
     * request lambda, so an exception while reading them is reported through onError.
     */
    suspend fun getFollowersList(
        userId: String?,
        continuationToken: String?,
        onSuccess: Callback<FollowersResponse>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            val authCred = PaperIO.authCred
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

    /**
     * Same paging loop as the first getFollowersList but against the following endpoint; the
     * merged results are still wrapped in a FollowersResponse with a null token.
     */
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
                        contentAPI.getFollowingAsync(
                            userName = username,
                            token = token,
                            uuid = uuid,
                            userId = userId,
                            continuationToken = continuationToken
                        ).await()
                    },
                    {},
                    {
                        needNewCall = false
                        onError(it)
                    }
                )
            // As in getFollowersList, a failed page counts as the last one, so onSuccess receives
            // the earlier pages after onError.
            resultsItemList += response?.results ?: arrayListOf()
            if (response?.continuationToken == null) {
                needNewCall = false
                val responseWithMerged = FollowersResponse(continuationToken = null, results = resultsItemList)
                onSuccess(responseWithMerged)
            } else {
                // response is non-null here because the null-token branch above was not taken.
                continuationToken = response.continuationToken
            }
        }
    }

    /**
     * Single page of the following list with the caller's token; credentials are read inside the
     * request lambda on each call.
     */
    suspend fun getFollowingList(
        userId: String?,
        continuationToken: String?,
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

    /**
     * The service receives username, token, uuid, postId, isPicture and text, while this method
     * takes postId before uuid and token, so keep the two orders apart when editing.
     */
    suspend fun postComment(
        username: String?,
        postId: String?,
        uuid: String?,
        token: String?,
        isPicture: Boolean,
        text: String,
        onSuccess: Callback<String>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            contentAPI.postCommentAsync(username, token, uuid, postId, isPicture, text)
                .await()
        },
        onSuccess,
        onError
    )


    /**
     * Sends username, token, uuid and postId, and passes the server's String reply to onSuccess.
     */
    suspend fun postLike(
        username: String?,
        postId: String?,
        uuid: String?,
        token: String?,
        onSuccess: Callback<String>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            contentAPI.postLikeAsync(username, token, uuid, postId).await()
        },
        onSuccess,
        onError
    )

    /**
     * toInt() drops the fraction of the Float rating, so 4.9 is sent as 4 and 0.5 as 0; isPicture
     * defaults to null and is forwarded as given.
     */
    suspend fun postRating(
        username: String?,
        postId: String?,
        uuid: String?,
        token: String?,
        rating: Float,
        isPicture: Boolean? = null,
        onSuccess: Callback<String>,
        onError: ErrorCallback<Error>
    ) = safeApiCall(
        {
            contentAPI.postRatingAsync(username, token, uuid, postId, rating.toInt(), isPicture)
                .await()
        },
        onSuccess,
        onError
    )


    suspend fun postVideo(request: UploadRequest, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        // Read before the request starts, outside the request lambda, so an exception here reaches
        // the caller rather than onError.
        val authCred = PaperIO.authCred
        // Overwrites token, username and uuid on the caller's request object, so that object still
        // carries the stored credentials after this method returns.
        request.apply {
            token = authCred.loginToken
            username = authCred.username
            uuid = authCred.uuid
        }
        safeApiCall(
            call = { contentAPI.uploadPostAsync(request).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
        )
    }

    /**
     * type defaults to "video/mp4"; one request per call, and the response object reaches
     * onSuccess.
     */
    suspend fun uploadVideo(
            username: String?,
            token: String?,
            uuid: String?,
            type: String = "video/mp4",
            onSuccess: (UploadVideoResponse) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = { contentAPI.uploadVideoAsync(username, token, uuid, type).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    /**
     * Same flow as uploadVideo but with type defaulting to "audio/mp3"; the reply is still an
     * UploadVideoResponse.
     */
    suspend fun uploadAudio(
            username: String?,
            token: String?,
            uuid: String?,
            type: String = "audio/mp3",
            onSuccess: (UploadVideoResponse) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = { contentAPI.uploadAudioAsync(username, token, uuid, type).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    /**
     * Gathers every page of comments for postId into one list. The userTags in the final response
     * come only from the last page fetched, and are null when that fetch failed.
     */
    suspend fun getComments(
            username: String?,
            postId: String?,
            uuid: String?,
            token: String?,
            onSuccess: (CommentsResponse) -> Unit,
            onError: (Error) -> Unit
    ) {
       val  comments = ArrayList<CommentsResultsItem>()
        var continuationToken: String? = null
        var keepGoing = true

        // Fetch pages until the server returns no continuation token
        while (keepGoing) {
            val resp = safeApiCallWithPagination(
                call = { contentAPI.getCommentAsync(username, token, uuid, postId, continuationToken).await() },
                onSuccess = {},
                onError = {
                    keepGoing = false
                    onError(it)
                }
            )
            // A failed page is null, adds no comments and also counts as the last page, so
            // onSuccess runs after onError with what was gathered before it.
            comments.addAll(resp?.results ?: arrayListOf())
            if (resp?.continuationToken == null) {
                keepGoing = false
                onSuccess(
                    CommentsResponse(
                        comments,
                        null,
                        resp?.userTags
                    )
                )
            } else {
                // resp cannot be null here, because a null resp makes the condition above true.
                continuationToken = resp?.continuationToken
            }
        }
    }

    /**
     * One request; the service receives username, token, uuid and postId, and the PostResponse
     * goes to onSuccess.
     */
    suspend fun getPostInfo(
            username: String?,
            postId: String?,
            uuid: String?,
            token: String?,
            onSuccess: (PostResponse) -> Unit,
            onError: (Error) -> Unit
    ) = safeApiCall(
            call = { contentAPI.getPostAsync(username, token, uuid, postId).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    /**
     * Same argument order as getPostInfo, but the photo endpoint and a PhotoInfoResponse.
     */
    suspend fun getPhotoInfo(
            username: String?,
            postId: String?,
            uuid: String?,
            token: String?,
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
                    // The stored credentials are read when the request runs, inside the lambda,
                    // and the fixed value "ALL" is sent ahead of the search text.
                    contentAPI.searchAsync(username, loginToken, uuid, "ALL", text).await()
                }
            },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
    )

    suspend fun searchUser(
            text: String,
            onSuccess: (List<MessageListUser>) -> Unit,
            onError: (Error) -> Unit
    ) = with(PaperIO.authCred) {
        // The with block reads the stored credentials once, before safeApiCall, so an exception
        // there is not turned into an Error; the fixed value "USERS" precedes the text.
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

    /**
     * The service receives username, token, uuid and userid in that order; a single request with
     * no paging.
     */
    suspend fun getUserInfo(username: String?, uuid: String?, token: String?, userid: String, onSuccess: (UserResponse) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { contentAPI.getUserInfoAsync(username,token,uuid,userid).await() },
            onSuccess = { onSuccess(it) },
            onError = { onError(it) }
        )
    }

    /**
     * Credentials are read inside the request lambda on each call, and the server's String reply
     * goes to onSuccess.
     */
    suspend fun followToUser(userToFollow: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                    contentAPI.followToUserAsync(auth.username, auth.loginToken, auth.uuid, userToFollow).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }

    /**
     * Same shape as followToUser, with the id of the user to block as the last argument.
     */
    suspend fun blockUser(blockId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.blockUserAsync(auth.username, auth.loginToken, auth.uuid, blockId).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }

    /**
     * Mirror of blockUser against the unblock endpoint.
     */
    suspend fun unBlockUser(blockId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.unBlockUserAsync(auth.username, auth.loginToken, auth.uuid, blockId).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }

    /**
     * Uses the stored credentials and the given postId; one request, String reply.
     */
    suspend fun deletePost(postId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.deletePostAsync(auth.username, auth.loginToken, auth.uuid, postId).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }

    /**
     * Same shape as deletePost, but takes a comment id.
     */
    suspend fun deleteComment(commentId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.deleteCommentAsync(auth.username, auth.loginToken, auth.uuid, commentId).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }

    /**
     * Sends the literal "DELETE" ahead of albumId; updateAlbum sends "UPDATE" in the same
     * position, followed by the new text.
     */
    suspend fun deleteAlbum(albumId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.deleteAlbumAsync(auth.username, auth.loginToken, auth.uuid,"DELETE", albumId).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }

    /**
     * The text argument is sent last, after the "UPDATE" literal and the albumId.
     */
    suspend fun updateAlbum(albumId: String, text: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.updateAlbumAsync(auth.username, auth.loginToken, auth.uuid,"UPDATE", albumId, text).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }

    /**
     * The fourth argument is the literal null, so this always requests the list without a
     * continuation token.
     */
    suspend fun getMessageList(onSuccess: (MessageListResponse) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.getChatListAsync(auth.username, auth.loginToken, auth.uuid,null).await()},
            onSuccess = { onSuccess(it) },
            onError = { onError(it) })
    }


    /**
     * One page of a chat thread; continuationToken is forwarded as given, and the stored
     * credentials are read inside the request lambda.
     */
    suspend fun getChatThread(
        threadId: String, continuationToken: String?,
        onSuccess: (ChatThreadResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        safeApiCall(
            {
                PaperIO.authCred.let {
                    contentAPI.getChatThreadAsync(
                        it.username, it.loginToken, it.uuid, threadId, continuationToken
                    ).await()
                }
            },
            { onSuccess(it) },
            { onError(it) }
        )
    }

    // Fetches every page of the feed, then hands the combined results to onSuccess.
    suspend fun getFeeds(
        username: String?,
        uuid: String?,
        token: String?,
        onSuccess: (result: FeedsResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        val finalResults = arrayListOf<FeedsResultsItem>()
        var continueToken: String? = null
        var hasMore = true
        // A do-while runs its body at least once, so the first page is always requested, with a
        // null token.
        do {
            val results = safeApiCallWithPagination(
                {
                    contentAPI.getFeedsAsync(
                        userName = username,
                        token = token,
                        uuid = uuid,
                        continuationToken = continueToken
                    ).await()
                },
                {},
                {
                    // A failed page also leaves results null, which the when below treats as the
                    // last page, so onSuccess runs after onError with the pages gathered before
                    // the failure.
                    hasMore = false
                    onError(it)
                }
            )
            // Items are read from results.feed, one level deeper than in the other paged
            // responses, so a page without a feed contributes nothing and also ends the loop.
            finalResults.addAll(results?.feed?.results ?: arrayListOf())
            // The loop ends only on a null continuation token. onSuccess runs once, with every page
            // gathered so far, and the returned token is set to null.
            when (results?.feed?.continuationToken) {
                null -> {
                    hasMore = false
                    onSuccess(FeedsResponse(Feed(finalResults, null)))
                }

                else -> continueToken = results?.feed?.continuationToken
            }
        }while (hasMore)
    }

    /**
     * Single feed page with the caller's token; unlike the looping overload, the response reaches
     * onSuccess exactly as the server returned it.
     */
    suspend fun getFeeds(
        continuationToken: String?,
        onSuccess: (result: FeedsResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        safeApiCall(
            {
                PaperIO.authCred.let {
                    contentAPI.getFeedsAsync(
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

    /**
     * Single page of latest posts with the caller's token and the stored credentials read inside
     * the request lambda.
     */
    suspend fun getLatestPost(
        continuationToken: String?,
        onSuccess: (result: LatestPostResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        safeApiCall(
            {
                PaperIO.authCred.let {
                    contentAPI.getLatestPostAsync(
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

    // Fetches every page of latest posts, then hands the combined results to onSuccess.
    suspend fun getLatestPost(
        onSuccess: (result: LatestPostResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        val finalResults = arrayListOf<MediaPost>()
        var continueToken: String? = null
        var hasMore = true
        // Read once before the first page, so every page in this loop is requested with the same
        // credentials; an exception here reaches the caller rather than onError.
        val user = PaperIO.authCred
        do {
            val results = safeApiCallWithPagination(
                {
                    contentAPI.getLatestPostAsync(
                        userName = user.username,
                        token = user.loginToken,
                        uuid = user.uuid,
                        continuationToken = continueToken
                    ).await()
                },
                {},
                {
                    hasMore = false
                    onError(it)
                }
            )
            // A null page contributes nothing and, through the when below, ends the loop; after an
            // error that means onSuccess still receives the posts gathered so far.
            finalResults.addAll(results?.results ?: arrayListOf())
            when (results?.continuationToken) {
                null -> {
                    hasMore = false
                    onSuccess(LatestPostResponse(finalResults, null))
                }

                else -> continueToken = results?.continuationToken
            }
        }while (hasMore)
    }

    // Fetches every page of the album, then hands the combined images to onSuccess.
    suspend fun getAlbumImages(
        albumId: String,
        onSuccess: (result: AlbumItemsResponse) -> Unit,
        onError: (err: Error) -> Unit
    ) {
        // The same albumId is sent with every page, together with the latest continuation token.
        val finalResults = arrayListOf<PhotoItem>()
        var continueToken: String? = null
        var hasMore = true
        // Credentials are read once, before the loop, and reused for every page; an exception
        // while reading them is not mapped to an Error.
        val user = PaperIO.authCred
        do {
            val results = safeApiCallWithPagination(
                {
                    contentAPI.getAlbumImagesAsync(
                        userName = user.username,
                        token = user.loginToken,
                        uuid = user.uuid,
                        continuationToken = continueToken,
                        albumId = albumId
                    ).await()
                },
                {},
                {
                    hasMore = false
                    onError(it)
                }
            )
            // Example: pages of 20 and 5 images, with the second page carrying no token, produce
            // one AlbumItemsResponse holding all 25 and a null token.
            finalResults.addAll(results?.results ?: arrayListOf())
            when (results?.continuationToken) {
                null -> {
                    hasMore = false
                    onSuccess(AlbumItemsResponse(finalResults, null))
                }

                else -> continueToken = results?.continuationToken
            }
        } while (hasMore)
    }


    /**
     * gets all notifications for a user, following the continuation token page by page
     */
    suspend fun getNotifications(
        username: String?,
        uuid: String?,
        token : String?,
        onSuccess: (NotificationResponse) -> Unit,
        onError: (Error) -> Unit
    ) {
        val aggregatedList = ArrayList<com.bratalia.music.model.notification.ResultsItem>()
        var notificationsResponse: NotificationResponse?
        var continuationToken: String? = null
        var hasMorePages = true
        while (hasMorePages) {
            // The named arguments apiCall, bodyExtractor and errorHandler match only the extension
            // overload, so this call resolves to it. A failed HTTP status is therefore handled by
            // bodyExtractor and never reaches onError, which runs only when the request throws.
            notificationsResponse = safeApiCallWithPagination(apiCall = {
                contentAPI.getNotificationsAsync(
                    username,
                    token,
                    uuid,
                    continuationToken
                ).await()
            }, bodyExtractor = { response ->
                if (response.isSuccessful) {
                    // A 2xx response with no body yields null, which ends the loop in the same way
                    // as a last page.
                    response.body()
                } else {
                    // A failed HTTP status turns into an empty page with no continuation token, so
                    // the loop ends and onSuccess still receives the pages gathered before the
                    // failure.
                    NotificationResponse(null, null)
                }
            }, errorHandler = {
                onError(it)
                hasMorePages = false // Stop pagination on error
            })
            // Example: pages holding 3 and then 2 notifications, with the second page carrying no
            // token, give one NotificationResponse with all 5.
            aggregatedList.addAll(notificationsResponse?.results ?: arrayListOf())
            // The last page is the one with no continuation token, and only then is onSuccess
            // called, once, with all pages merged and a null token.
            if (notificationsResponse?.continuationToken == null) {
                hasMorePages = false
                onSuccess(NotificationResponse(aggregatedList, null))
            } else {
                // notificationsResponse is non-null here because the null-token branch was not
                // taken.
                continuationToken = notificationsResponse.continuationToken
            }
        }
    }

    /**
     * Single page with the caller's token; getAuthCred() is called inside the request lambda, so a
     * failure while reading it reaches onError.
     */
    suspend fun getNotifications(
        continuationToken: String?,
        onSuccess: (NotificationResponse) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall(
        {
            val credentials = PaperIO.getAuthCred()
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
        username: String?,
        uuid: String?,
        token : String?,
        onSuccess: (HistoryResponse) -> Unit,
        onError: (Error) -> Unit
    ) {
        // Filled across pages and passed to onSuccess once the last page arrives.
        val aggregatedList = ArrayList<com.bratalia.music.model.history.ResultsItem>()
        var historyResponse: HistoryResponse?
        var continuationToken: String? = null
        var hasMorePages = true
        while (hasMorePages) {
            // Same shape as getNotifications: this resolves to the extension overload, so a
            // non-2xx status becomes an empty page that ends the loop and calls onSuccess, without
            // onError.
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
                    // Empty results and a null token make this failed page the last one.
                    HistoryResponse(null, null)
                }
            }, errorHandler = {
                onError(it)
                hasMorePages = false // Stop pagination on error
            })
            aggregatedList.addAll(historyResponse?.results ?: arrayListOf())
            if (historyResponse?.continuationToken == null) {
                hasMorePages = false
                onSuccess(HistoryResponse(aggregatedList, null))
            } else {
                // Reached only with a non-null historyResponse that carries a token.
                continuationToken = historyResponse.continuationToken
            }
        }
    }

    /**
     * Single page of history with the stored credentials; getHistory is the variant that loops
     * over every page and merges them.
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
        username: String?,
        uuid: String?,
        token : String?,
        onSuccess: (FavoritesResponse) -> Unit,
        onError: (Error) -> Unit
    ) {
        // Filled across pages and passed to onSuccess once the last page arrives.
        val aggregatedList = ArrayList<com.bratalia.music.model.favorites.ResultsItem>()
        var favoritesResponse: FavoritesResponse?
        var continuationToken: String? = null
        var hasMorePages = true
        while (hasMorePages) {
            // Same paging rules as getHistory: a thrown exception calls onError, while a non-2xx
            // status only ends the loop and delivers the favorites gathered so far.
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
                    // An empty response ends pagination, so a failed status looks to the caller
                    // like the end of the list.
                    FavoritesResponse(null, null)
                }
            }, errorHandler = {
                onError(it)
                hasMorePages = false // Stop pagination on error
            })
            aggregatedList.addAll(favoritesResponse?.results ?: arrayListOf())
            if (favoritesResponse?.continuationToken == null) {
                hasMorePages = false
                onSuccess(FavoritesResponse(aggregatedList, null))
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
        onSuccess: (UserSearchResponse) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall(
        {
            // The filter request is forwarded unchanged; this method adds no stored credentials to
            // it.
            contentAPI.findUserAsync(
                filterRequest,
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
     * updates a post
     */
    suspend fun updatePost(
        post: UpdatePostRequest,
        onSuccess: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall(
        {
            // The update request is forwarded unchanged, with no stored credentials added here,
            // and the String reply goes to onSuccess.
            contentAPI.updatePostAsync(
                post,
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

    suspend fun createAlbum(request: CreateAlbumRequest, onSuccess: (feedback: String) -> Unit, onError: (error: Error) -> Unit) {
        // Stamp the stored credentials onto the request before sending it
        val authCred = PaperIO.authCred
        // The request is changed in place before sending, and the credentials are read outside the
        // request lambda, so an exception there reaches the caller rather than onError.
        request.token = authCred.loginToken
        request.username = authCred.username
        request.uuid = authCred.uuid
        safeApiCall({ contentAPI.createAlbumAsync(request).await() }, { onSuccess(it) }, { onError(it) })
    }

    suspend fun uploadProfilePhoto(image: FileData?, onSuccess: (response: UploadProfilePhotoResponse) -> Unit, onError: (error: Error) -> Unit) {
        safeApiCall({
            // The multipart part is built inside the request lambda, so an exception while
            // creating it is caught by safeApiResult and reaches onError with code -1. The form
            // field is named "image", and the file name and media type come from image.
            contentAPI.uploadProfilePhoto(MultipartBody.Part.createFormData("image", image?.filename,
                RequestBody.create(MediaType.parse(image?.mimeType), image?.file))).await()
        }, { onSuccess(it) }, { onError(it) })
    }

    /**
     * Uses authApi; the service receives username, token, uuid, currentPassword and newPassword in
     * that order.
     */
    suspend fun changePassword(username: String?, uuid: String?, token: String?, currentPassword: String, newPassword: String, onSuccess: (feedback: String) -> Unit, onError: (error: Error) -> Unit) {
        safeApiCall({authApi.changePasswordAsync(username, token, uuid, currentPassword, newPassword).await() },
            { onSuccess(it) },
            { onError(it) })
    }

    /**
     * All picture ids go out in one request as a list; the element type allows null entries, and
     * they are forwarded as they are.
     */
    suspend fun deletePicture(username: String?, uuid: String?, token: String?, pictureIds: List<String?>, onSuccess: (feedback: String) -> Unit, onError: (error: Error) -> Unit) {
        safeApiCall({contentAPI.deletePictureAsync(username, token, uuid, pictureIds).await() },
            { onSuccess(it) }, { onError(it) })
    }

    /**
     * Replies with a SuccessResponse rather than a String; credentials are read inside the request
     * lambda on each call.
     */
    suspend fun reportPost(postId: String, onSuccess: (response: SuccessResponse) -> Unit, onError: (error: Error) -> Unit ){
        safeApiCall({
            val authCred = PaperIO.authCred
            contentAPI.reportPostAsync(authCred.username, authCred.loginToken, authCred.uuid, postId).await()
        }, { onSuccess(it) },
            { onError(it) })
    }


    /**
     * Takes no ids: only the stored credentials are sent, and the unread response reaches
     * onSuccess.
     */
    suspend fun getUnreadMessages(onSuccess:(response:UnreadResponse)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.getUnreadMessagesAsync(
                authCred.username,
                authCred.loginToken,
                authCred.uuid).await()
        }, { onSuccess(it) },{ onError(it) })
    }

    /**
     * Sends the stored credentials and postId, and passes the server's String reply to onSuccess.
     */
    suspend fun viewVideo(postId:String,onSuccess:(response:String)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.viewVideoAsync(authCred.username, authCred.loginToken, authCred.uuid, postId).await()
        }, { onSuccess(it) },{ onError(it) })
    }

    /**
     * Same shape as viewVideo, but against the history endpoint, which replies with a
     * SuccessResponse.
     */
    suspend fun addPostToHistory(postId:String,onSuccess:(response:SuccessResponse)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.addPostToHistoryAsync(authCred.username, authCred.loginToken, authCred.uuid, postId).await()
        }, { onSuccess(it) },{ onError(it) })
    }

    /**
     * userId is nullable and forwarded as given, alongside the stored credentials read inside the
     * request lambda.
     */
    suspend fun addUserToHistory(userId:String?,onSuccess:(response:SuccessResponse)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.addUserToHistoryAsync(authCred.username, authCred.loginToken, authCred.uuid, userId).await()
        }, { onSuccess(it) },{ onError(it) })
    }

}
