package com.bratalia.music.network

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.bratalia.music.PaperIO
import com.bratalia.music.model.Error
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.UnreadResponse
import com.bratalia.music.model.UploadProfilePhotoResponse
import com.bratalia.music.model.requests.CreateAlbumRequest
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Wraps the Retrofit services. Each call runs through safeApiCall and reports its outcome through
 * the onSuccess or onError callback.
 */
class API {

    /**
     * Both services are created once per API instance from the shared RETROFIT client.
     */
    private val authApi: AuthAPI = RETROFIT.create(AuthAPI::class.java)
    private val contentAPI: ContentAPI = RETROFIT.create(ContentAPI::class.java)

    suspend fun createAlbum(up: CreateAlbumRequest, onSuccess: (feedback: String) -> Unit, onError: (error: Error) -> Unit) {
        // Stamp the stored credentials onto the request before sending it
        val authCred = PaperIO.authCred
        // This mutates the caller's request, overwriting any token, username or uuid already set
        // on it.
        up.token = authCred.loginToken
        up.username = authCred.username
        up.uuid = authCred.uuid
        safeApiCall({ contentAPI.createAlbumAsync(up).await() }, { onSuccess(it) }, { onError(it) })
    }

    suspend fun uploadProfilePhoto(image: FileData?, onSuccess: (response: UploadProfilePhotoResponse) -> Unit, onError: (error: Error) -> Unit) {
        safeApiCall({
            contentAPI.uploadProfilePhoto(MultipartBody.Part.createFormData("image", image?.filename,
                RequestBody.create(MediaType.parse(image?.mimeType), image?.file))).await()
        }, { onSuccess(it) }, { onError(it) })
    }

    /**
     * The service takes token before uuid, the reverse of this method's parameters, so the two are
     * swapped when forwarded.
     */
    suspend fun changePassword(username: String, uuid: String, token: String, cuurent: String, newPassword: String, onSuccess: (feedback: String) -> Unit, onError: (error: Error) -> Unit) {
        safeApiCall({authApi.changePasswordAsync(username, token, uuid, cuurent, newPassword).await() },
            { onSuccess(it) },
            { onError(it) })
    }

    /**
     * As in changePassword, uuid and token arrive in the opposite order to the one the service
     * expects.
     */
    suspend fun deletePicture(username: String, uuid: String, token: String, pictureIds: List<String?>, onSuccess: (feedback: String) -> Unit, onError: (error: Error) -> Unit) {
        safeApiCall({contentAPI.deletePictureAsync(username, token, uuid, pictureIds).await() },
            { onSuccess(it) }, { onError(it) })
    }

    suspend fun reportPost(postId: String, onSuccess: (response: SuccessResponse) -> Unit, onError: (error: Error) -> Unit ){
        safeApiCall({
            // Credentials are read inside the block, so the request uses whatever PaperIO holds
            // when it actually runs, not when the method was entered.
            val authCred = PaperIO.authCred
            contentAPI.reportPostAsync(authCred.username, authCred.loginToken, authCred.uuid, postId).await()
        }, { onSuccess(it) },
            { onError(it) })
    }


    suspend fun getUnreadMessages(onSuccess:(response:UnreadResponse)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.getUnreadMessagesAsync(
                authCred.username,
                authCred.loginToken,
                authCred.uuid).await()
        }, { onSuccess(it) },{ onError(it) })
    }

    suspend fun viewVideo(postId:String,onSuccess:(response:String)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.viewVideoAsync(authCred.username, authCred.loginToken, authCred.uuid, postId).await()
        }, { onSuccess(it) },{ onError(it) })
    }

    suspend fun addPostToHistory(postId:String,onSuccess:(response:SuccessResponse)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.addPostToHistoryAsync(authCred.username, authCred.loginToken, authCred.uuid, postId).await()
        }, { onSuccess(it) },{ onError(it) })
    }

    suspend fun addUserToHistory(userId:String,onSuccess:(response:SuccessResponse)->Unit, onError: (error:Error)->Unit){
        safeApiCall({
            val authCred= PaperIO.authCred
            contentAPI.addUserToHistoryAsync(authCred.username, authCred.loginToken, authCred.uuid, userId).await()
        }, { onSuccess(it) },{ onError(it) })
    }

}
