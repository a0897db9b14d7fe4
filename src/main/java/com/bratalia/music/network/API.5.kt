package com.bratalia.music.network

import com.bratalia.music.PaperIO
import com.bratalia.music.model.Error
import com.bratalia.music.model.message_list.MessageListResponse
import com.bratalia.music.model.user_info.UserResponse

/**
 * Each method wraps one ContentAPI call in safeApiCall. It routes the result to onSuccess through
 * function and errors to onError through function1.
 */
class API(val contentAPI: ContentAPI) {

    /**
     * Unlike the other methods, this one takes its credentials from the caller instead of reading
     * PaperIO.authCred.
     */
    suspend fun getUserInfo(username: String, uuid: String, token: String, userid: String, onSuccess: (UserResponse) -> Unit, onError: (Error) -> Unit) {
        // The arguments go to getUserInfoAsync in the order username, token, uuid, userid, which
        // is not the order of this method's parameters. Keep them matched to the ContentAPI
        // declaration when editing.
        safeApiCall(
            call = { contentAPI.getUserInfoAsync(username,token,uuid,userid).await() },
            function = { onSuccess(it) },
            function1 = { onError(it) }
        )
    }

    suspend fun followToUser(userToFollow: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        // Credentials are read from PaperIO.authCred inside the call lambda, so the request uses
        // whatever is stored when that lambda runs.
        safeApiCall(
            call = { val auth = PaperIO.authCred
                    contentAPI.followToUserAsync(auth.username, auth.loginToken, auth.uuid, userToFollow).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

    suspend fun blockUser(blockId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.blockUserAsync(auth.username, auth.loginToken, auth.uuid, blockId).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

    suspend fun unBlockUser(blockId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.unBlockUserAsync(auth.username, auth.loginToken, auth.uuid, blockId).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

    suspend fun deletePost(postId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.deletePostAsync(auth.username, auth.loginToken, auth.uuid, postId).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

    suspend fun deleteComment(commentId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.deleteCommentAsync(auth.username, auth.loginToken, auth.uuid, commentId).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

    suspend fun deleteAlbum(albumId: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        // The literal "DELETE" is sent with the album id. updateAlbum sends "UPDATE" plus the new
        // text.
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.deleteAlbumAsync(auth.username, auth.loginToken, auth.uuid,"DELETE", albumId).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

    suspend fun updateAlbum(albumId: String, text: String, onSuccess: (String) -> Unit, onError: (Error) -> Unit) {
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.updateAlbumAsync(auth.username, auth.loginToken, auth.uuid,"UPDATE", albumId, text).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

    suspend fun getMessageList(onSuccess: (MessageListResponse) -> Unit, onError: (Error) -> Unit) {
        // The fourth argument is always null here and is not taken from the caller.
        safeApiCall(
            call = { val auth = PaperIO.authCred
                contentAPI.getChatListAsync(auth.username, auth.loginToken, auth.uuid,null).await()},
            function = { onSuccess(it) },
            function1 = { onError(it) })
    }

}
