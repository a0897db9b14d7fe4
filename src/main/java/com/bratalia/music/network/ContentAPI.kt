/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method maps to one relative
 * path, and Retrofit builds the implementation that encodes the arguments and parses the reply.
 * Most calls are form-encoded POSTs that repeat the username, token and uuid fields, and the paged
 * list calls add an optional continuationToken. Five send a whole object as the body, two GET
 * lookup lists take no arguments, and two upload as multipart. Every method returns a Deferred
 * wrapping a Retrofit Response, so the caller awaits it and checks the status itself; the
 * interface keeps no state and imposes no order on its calls.
 */
package com.bratalia.music.network

import com.bratalia.music.model.AlbumListResponse
import com.bratalia.music.model.ListCategoryResponse
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.PhotoUploadResponse
import com.bratalia.music.model.PhotosResponse
import com.bratalia.music.model.SuccessResponse
import com.bratalia.music.model.UnreadResponse
import com.bratalia.music.model.UploadProfilePhotoResponse
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.album_item.AlbumItemsResponse
import com.bratalia.music.model.chatThread.ChatThreadResponse
import com.bratalia.music.model.comments.CommentsResponse
import com.bratalia.music.model.favorites.FavoritesResponse
import com.bratalia.music.model.feeds.FeedsResponse
import com.bratalia.music.model.follower.FollowersResponse
import com.bratalia.music.model.history.HistoryResponse
import com.bratalia.music.model.latest_post.LatestPostResponse
import com.bratalia.music.model.message_list.MessageListResponse
import com.bratalia.music.model.message_list.User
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

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Paths have no leading slash, so Retrofit resolves each one against the path of the base URL. For
 * example, a base ending in /v1/ gives /v1/api/app_token_post. Because the return type is
 * Response, a non-2xx reply does not throw; it arrives as a Response whose body is null, and the
 * caller must inspect it.
 */
interface ContentAPI {

    /**
     * A null continuationToken leaves the field out. An empty string goes out as
     * "continuationToken=" rather than being left off.
     */
    @POST("api/app_token_feed")
    @FormUrlEncoded
    fun getFeedsAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<FeedsResponse>>

    /**
     * The credential fields are nullable on every form call, and a null one is dropped from the
     * form rather than sent empty.
     */
    @POST("api/app_token_post")
    @FormUrlEncoded
    fun getPostAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?
    ): Deferred<Response<PostResponse>>

    /**
     * The postId argument goes out under the key pictureId.
     */
    @POST("api/app_token_picture")
    @FormUrlEncoded
    fun getPhotoAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("pictureId") postId: String?
    ): Deferred<Response<PhotoInfoResponse>>

    /**
     * Only the postId is sent, with no like or unlike flag, and the reply is read as a plain
     * String.
     */
    @POST("api/app_token_update_favourites")
    @FormUrlEncoded
    fun postLikeAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?
    ): Deferred<Response<String>>

    /**
     * Takes its continuationToken the same way as getFeedsAsync.
     */
    @POST("api/app_token_favourite_feed")
    @FormUrlEncoded
    fun getFavoritesAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<FavoritesResponse>>

    /**
     * ratingScore is an Int, so it is sent as decimal text, such as ratingScore=4. Leaving
     * isPicture at its null default drops that field, while passing true or false sends
     * isPicture=true or isPicture=false.
     */
    @POST("api/app_token_update_rating")
    @FormUrlEncoded
    fun postRatingAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?,
        @Field("ratingScore") ratingScore: Int,
        @Field("isPicture") isPicture: Boolean? = null
    ): Deferred<Response<String>>

    /**
     * Pairs a postId with a continuationToken. Unlike postCommentAsync, it sends no isPicture
     * field.
     */
    @POST("api/app_token_comments")
    @FormUrlEncoded
    fun getCommentAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<CommentsResponse>>

    /**
     * isPicture and commentText are non-null, so both fields are always in the form. Retrofit
     * URL-encodes the comment text, so the caller does not escape spaces or symbols.
     */
    @POST("api/app_token_add_comments")
    @FormUrlEncoded
    fun postCommentAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?,
        @Field("isPicture") isPicture: Boolean,
        @Field("commentText") commentText: String
    ): Deferred<Response<String>>

    @POST("api/app_token_latest_posts")
    @FormUrlEncoded
    fun getLatestPostAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<LatestPostResponse>>

    /**
     * Lists by userId on the video list path, while photosListAsync sends the same fields to the
     * picture list path.
     */
    @POST("api/app_token_video_list")
    @FormUrlEncoded
    fun perfListAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userId") userId: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<PerfResponse>>

    /**
     * Shares api/app_token_picture_list with getAlbumImagesAsync. This method sends userId and the
     * other sends albumId, and the two parse the reply into different types.
     */
    @POST("api/app_token_picture_list")
    @FormUrlEncoded
    fun photosListAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userId") userId: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<PhotosResponse>>

    @POST("api/app_token_history")
    @FormUrlEncoded
    fun getHistoryAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<HistoryResponse>>

    /**
     * Sends only the three credential fields, with no continuationToken.
     */
    @POST("api/app_token_unread_messages")
    @FormUrlEncoded
    fun getUnreadMessagesAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?
    ): Deferred<Response<UnreadResponse>>

    @POST("api/app_token_notifications")
    @FormUrlEncoded
    fun getNotificationsAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<NotificationResponse>>

    /**
     * getFollowersAsync and getFollowingAsync take identical fields and both parse into
     * FollowersResponse. Only the path differs, so passing one in place of the other still
     * compiles.
     */
    @POST("api/app_token_followers")
    @FormUrlEncoded
    fun getFollowersAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userId") userId: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<FollowersResponse>>

    @POST("api/app_token_following")
    @FormUrlEncoded
    fun getFollowingAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userId") userId: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<FollowersResponse>>

    /**
     * userToFollowId is non-null, so it is always sent. No follow or unfollow flag goes with it.
     */
    @POST("api/app_token_update_following")
    @FormUrlEncoded
    fun followToUserAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userToFollowId") userToFollowId: String
    ): Deferred<Response<String>>

    /**
     * The converter serializes the whole map as the body, and nothing else is added, so only the
     * map's entries reach the server. The reply is typed Any, which leaves its shape to the
     * converter.
     */
    @POST("api/app_token_profile_update")
    fun editUserAsync(
        @Body user: HashMap<String, Any?>
    ): Deferred<Response<Any>>

    /**
     * The FilterRequest object is converted into the request body as a whole, not sent as form
     * fields.
     */
    @POST("api/app_token_find_user")
    fun findUserAsync(
        @Body filter: FilterRequest
    ): Deferred<Response<UserSearchResponse>>

    /**
     * searchAsync and searchUserAsync post identical fields to the same path. They differ only in
     * the element type the reply list is parsed into, so the caller picks the method whose type
     * fits the searchType it sends.
     */
    @POST("api/app_token_search")
    @FormUrlEncoded
    fun searchAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("searchType") type: String,
        @Field("text") text: String
    ): Deferred<Response<List<SearchResponse>>>

    @POST("api/app_token_search")
    @FormUrlEncoded
    fun searchUserAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("searchType") type: String,
        @Field("text") text: String
    ): Deferred<Response<List<User>>>

    /**
     * Like uploadPostAsync, it sends a converted request object as the body and reads the reply as
     * a String.
     */
    @POST("api/app_token_update_post")
    fun updatePostAsync(
        @Body request: UpdatePostRequest
    ): Deferred<Response<String>>

    @POST("api/app_token_upload_post")
    fun uploadPostAsync(
        @Body request: UploadRequest
    ): Deferred<Response<String>>

    /**
     * Sends only the video MIME type, with no media bytes. The reply is parsed as
     * UploadVideoResponse, the same type uploadAudioAsync returns.
     */
    @POST("api/app_token_media_video_upload")
    @FormUrlEncoded
    fun uploadVideoAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("videoMimeType") videoType: String
    ): Deferred<Response<UploadVideoResponse>>

    /**
     * Unlike most action calls here, which read a String, this one parses its reply into
     * SuccessResponse.
     */
    @POST("api/app_token_report_post")
    @FormUrlEncoded
    fun reportPostAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?
    ): Deferred<Response<SuccessResponse>>

    /**
     * The key here is the lowercase userid, not the userId used by other calls, and the value is
     * non-null.
     */
    @POST("api/app_token_profile_user")
    @FormUrlEncoded
    fun getUserInfoAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userid") userid: String
    ): Deferred<Response<UserResponse>>

    /**
     * The videoId argument goes out under the key postId.
     */
    @POST("api/app_token_video_view")
    @FormUrlEncoded
    fun viewVideoAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") videoId: String
    ): Deferred<Response<String>>

    @POST("api/app_token_chat_list")
    @FormUrlEncoded
    fun getChatListAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<MessageListResponse>>

    /**
     * The threadId argument goes out under the key userId, and it is always present because it is
     * non-null.
     */
    @POST("api/app_token_chat_thread")
    @FormUrlEncoded
    fun getChatThreadAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userId") threadId: String,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<ChatThreadResponse>>

    /**
     * Lists albums by a nullable userId plus a continuationToken, in the same shape as
     * perfListAsync.
     */
    @POST("api/app_token_album_list")
    @FormUrlEncoded
    fun albumListAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userId") userId: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<AlbumListResponse>>

    @POST("api/app_token_pictures_delete")
    @FormUrlEncoded
    fun deletePictureAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("pictureIds") pictureIds: List<String?>
    ): Deferred<Response<String>>

    /**
     * updateAlbumAsync, createAlbumAsync and deleteAlbumAsync all post to
     * api/app_token_update_album. The two form variants are told apart by the processType they
     * carry, and only this one sends albumName.
     */
    @POST("api/app_token_update_album")
    @FormUrlEncoded
    fun updateAlbumAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("processType") processType: String,
        @Field("albumId") albumId: String,
        @Field("albumName") albumName: String
    ): Deferred<Response<String>>

    /**
     * Unlike its two siblings on the same path, this sends a converted CreateAlbumRequest body
     * instead of form fields.
     */
    @POST("api/app_token_update_album")
    fun createAlbumAsync(
        @Body request: CreateAlbumRequest
    ): Deferred<Response<String>>

    @POST("api/app_token_update_album")
    @FormUrlEncoded
    fun deleteAlbumAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("processType") processType: String,
        @Field("albumId") albumId: String
    ): Deferred<Response<String>>

    /**
     * Both lookup calls are plain GETs with no credentials or parameters. This one parses into a
     * List, and getCategoryListAsync parses into an Array.
     */
    @GET("api/app_token_ethnicities")
    fun getEthnicityListAsync(): Deferred<Response<List<String?>>>

    @GET("api/app_token_categories")
    fun getCategoryListAsync(): Deferred<Response<Array<ListCategoryResponse>>>

    /**
     * albumId is nullable, and a null albumId drops that field from the form posted to the shared
     * picture list path.
     */
    @POST("api/app_token_picture_list")
    @FormUrlEncoded
    fun getAlbumImagesAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("albumId") albumId: String?,
        @Field("continuationToken") continuationToken: String?
    ): Deferred<Response<AlbumItemsResponse>>

    /**
     * addPostToHistoryAsync and addUserToHistoryAsync each send one nullable id, and both parse
     * the reply into SuccessResponse.
     */
    @POST("api/app_token_add_history_post")
    @FormUrlEncoded
    fun addPostToHistoryAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?
    ): Deferred<Response<SuccessResponse>>

    @POST("api/app_token_add_history_user")
    @FormUrlEncoded
    fun addUserToHistoryAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("userId") userId: String?
    ): Deferred<Response<SuccessResponse>>

    /**
     * blockUserAsync and unBlockUserAsync send the same non-null blockedUserId field and differ
     * only by path.
     */
    @POST("api/app_token_block_user")
    @FormUrlEncoded
    fun blockUserAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("blockedUserId") userId: String
    ): Deferred<Response<String>>

    @POST("api/app_token_unblock_user")
    @FormUrlEncoded
    fun unBlockUserAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("blockedUserId") userId: String
    ): Deferred<Response<String>>

    /**
     * Sends a single non-null commentId, with no postId alongside it.
     */
    @POST("api/app_token_comment_delete")
    @FormUrlEncoded
    fun deleteCommentAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("commentId") commentId: String
    ): Deferred<Response<String>>

    /**
     * Takes a nullable postId, which is dropped from the form when null, and posts it to the video
     * delete path.
     */
    @POST("api/app_token_video_delete")
    @FormUrlEncoded
    fun deletePostAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("postId") postId: String?
    ): Deferred<Response<String>>

    /**
     * Sends only the audio MIME type and reuses UploadVideoResponse as its reply type.
     */
    @POST("api/app_token_media_audio_upload")
    @FormUrlEncoded
    fun uploadAudioAsync(
        @Field("username") userName: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("audioMimeType") audioType: String
    ): Deferred<Response<UploadVideoResponse>>

    @Multipart
    @POST("media/uploadprofilepictures")
    fun uploadProfilePhoto(
        @Part file: MultipartBody.Part): Deferred<Response<UploadProfilePhotoResponse>>

    @POST("api/app_token_media_image_upload")
    @Multipart
    fun uploadPhotoAsync(
        @Part("image") image: RequestBody,
        @Part("token") token: String?,
        @Part("uuid") uuid: String?,
        @Part("username") userName: String?
    ): Deferred<Response<PhotoUploadResponse>>
}
