package com.bratalia.music.network

import com.bratalia.music.PaperIO
import com.bratalia.music.model.AlbumListResponse
import com.bratalia.music.model.Error
import com.bratalia.music.model.ListCategoryResponse
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.PhotoUploadResponse
import com.bratalia.music.model.PhotosResponse
import com.bratalia.music.model.User
import okhttp3.RequestBody

// Suspend functions that call the auth and content endpoints and pass their results
// to success or error callbacks through safeApiCall.
class API(
    private val authApi: AuthAPI,
    private val contentAPI: ContentAPI
) {


    suspend fun tokenProfile(
        username: String,
        token: String,
        uuid: String,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) {
        safeApiCall(
            {
                authApi.tokenProfileAsync(
                    username,
                    token,
                    uuid
                ).await()
            },
            { onSuccess(it) },
            { onError(it) }
        )
    }


    suspend fun albumList(
        userId: String,
        uuid: String,
        token: String,
        username: String,
        continuationToken: String,
        onSuccess: (AlbumListResponse) -> Unit,
        onError: (Error) -> Unit
    ) {

        safeApiCall(
            {
                // Arguments are passed in a different order than this method declares them, with
                // username first and userId fourth; keep the mapping when either side changes.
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


    suspend fun uploadPhoto(
        part: RequestBody,
        onSuccess: (PhotoUploadResponse) -> Unit,
        onError: (Error) -> Unit
    ) {

        // Credentials are read once, before the request starts, so a login change during the
        // upload does not affect this call.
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
     * The callbacks sit in the middle of the parameter list, so callers cannot use trailing-lambda
     * syntax and must keep this positional order or use named arguments.
     */
    suspend fun photosList(
        username: String, onSuccess: (PhotosResponse) -> Unit,
        onError: (Error) -> Unit,
        userId: String,
        uuid: String,
        token: String,
        continuationToken: String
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
     * Same parameter layout and argument mapping as photosList.
     */
    suspend fun perfList(
        username: String, onSuccess: (PerfResponse) -> Unit,
        onError: (Error) -> Unit,
        userId: String,
        uuid: String,
        token: String,
        continuationToken: String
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
     * The map is sent as given, so its keys and values must match what editUserAsync expects.
     */
    suspend fun updateUser(
        onSuccess: (editUser: String) -> Unit,
        onError: (Error) -> Unit,
        map: HashMap<String, Any>
    ) {
        // The success payload is handed on only as its toString() text, not as a typed object.
        safeApiCall({ contentAPI.editUserAsync(map).await() }, { onSuccess(it.toString()) }, { onError(it) })

    }


    /**
     * The map is sent as given, so its keys and values must match what registerAsync expects.
     */
    suspend fun register(
        map: HashMap<String, Any>,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) {
        safeApiCall({ authApi.registerAsync(map).await() }, { onSuccess(it) }, { onError(it) })
    }


    suspend fun getList(
        onSuccess: (Array<ListCategoryResponse>) -> Unit,
        onError: (Error) -> Unit
    ) {
        safeApiCall({ contentAPI.getCategoryListAsync().await() }, { onSuccess(it) }, { onError(it) })
    }


    suspend fun getEthnicitiesList(
        onSuccess: (List<String>) -> Unit,
        onError: (Error) -> Unit
    ) {
        safeApiCall({ contentAPI.getEthnicityListAsync().await() }, { onSuccess(it) }, { onError(it) })
    }



}
