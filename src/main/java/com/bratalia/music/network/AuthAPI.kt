/*
 * Declares the Retrofit endpoints for sign-up, login, token profile refresh, password reset and
 * change, device-token upload, activation, app configuration and silent login. Each method returns
 * a Deferred wrapping a Retrofit Response, so a caller awaits it inside a coroutine and checks the
 * HTTP status before reading the body. Several form-encoded calls name the session by username,
 * token and uuid sent together, while the login calls trade a password for the User that carries
 * those values.
 */
package com.bratalia.music.network

import com.bratalia.music.model.User

import java.util.HashMap

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthAPI {

    /**
     * The map is sent whole as the request body, so its keys reach the server unchanged through
     * the configured converter.
     */
    @POST("api/app_profile_create")
    fun registerAsync(@Body hashMap: HashMap<String, Any>): Deferred<Response<User>>

    @FormUrlEncoded
    @POST("api/app_login")
    fun loginAsync(
        @Field("username") username: String?,
        @Field("password") password: String,
        @Field("uuid") uuid: String
    ): Deferred<Response<User>>

    /**
     * Posts to the same path as loginAsync, sending an email field in place of username.
     */
    @FormUrlEncoded
    @POST("api/app_login")
    fun loginEmailAsync(
        @Field("email") email: String?,
        @Field("password") password: String,
        @Field("uuid") uuid: String
    ): Deferred<Response<User>>

    //check if a username exists
    @POST("api/app_check_user")
    fun checkUserAsync(
        @Query("username") username: String?,
        @Query("email") email: String
    ):
            Deferred<Response<String>>

    /**
     * Retrofit leaves out any form field whose value is null, so a missing username, token or uuid
     * is simply not sent.
     */
    @FormUrlEncoded
    @POST("api/app_token_profile")
    fun tokenProfileAsync(
        @Field("username") username: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?
    ): Deferred<Response<User>>

    @FormUrlEncoded
    @POST("api/app_forgot_password")
    fun forgotPassword(@Field("email") email: String?): Deferred<Response<String>>

    @FormUrlEncoded
    @POST("api/app_token_change_password")
    fun changePasswordAsync(
        @Field("username") username: String?,
        @Field("token") token: String?,
        @Field("uuid") uuid: String?,
        @Field("currentPassword") currentPassword: String,
        @Field("newPassword") newPassword: String
    ): Deferred<Response<String>>

    @FormUrlEncoded
    @POST("api/app_update_deviceToken")
    fun sendFCMTokenToServer(
        @Field("deviceToken") fcmToken: String?,
        @Field("uuid") uuid: String?,
        @Field("username") username: String?,
        @Field("token") token: String?,
        @Field("email") email: String?
    ): Deferred<Response<String>>

    /**
     * Takes no parameters; the body is read as a list of configuration entries.
     */
    @GET("api/app_configurations")
    fun getApplicationConfigurations(): Deferred<Response<ArrayList<ApplicationConfigurations>>>

    @FormUrlEncoded
    @POST("api/app_activate")
    fun activateAsync(
        @Field("uuid") uuid: String?,
        @Field("username") username: String?,
        @Field("token") token: String?
    ): Deferred<Response<User>>

    /**
     * Unlike the other session calls, this one identifies the caller by authKey, bearerToken and
     * signupID rather than username and token.
     */
    @FormUrlEncoded
    @POST("api/app_resend_activation_code")
    fun reSendActivationCode(
        @Field("authKey") authKey: String?,
        @Field("bearerToken") bearerToken: String?,
        @Field("uuid") uuid: String?,
        @Field("signupID") signupID: String?
    ): Deferred<Response<String>>

    /**
     * Sends the request object as the body instead of form fields.
     */
    @POST("api/app_silent_login")
    fun silentLogin(@Body request: SigninClearRequest?): Deferred<Response<SigninClearResponse>>
}
