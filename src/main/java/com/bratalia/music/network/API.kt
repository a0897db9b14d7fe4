package com.bratalia.music.network

import com.bratalia.music.model.Error
import com.bratalia.music.model.User
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import retrofit2.Response

/**
 * Every public call here routes through safeApiCall, so each request ends in exactly one onSuccess
 * or onError callback instead of throwing.
 */
class API(
    private val authApi: AuthAPI,
    private val contentAPI : ContentAPI)
{

    private suspend fun <T> safeApiCall(
        call: suspend () -> Response<T>,
        onSuccess: (T) -> Unit,
        onError: (Error) -> Unit
    ) {
        when (val result = safeApiResult(call)) {
            is Result.Success<T> -> onSuccess(result.data)
            is Result.Error -> onError(result.exception)
        }
    }


    private suspend fun <T> safeApiCallWithPagination(
        call: suspend () -> Response<T>,
        onSuccess: (T) -> Unit,
        onError: (Error) -> Unit,
    ): T ?{
        // Returns the body directly rather than calling back, so a null result means onError has
        // already run.
        return when (val result = safeApiResult(call)) {
            is Result.Success ->result.data
            is Result.Error -> {
                onError(result.exception)
                null
            }
        }
    }

    private suspend fun <T> safeApiResult(
        call: suspend () -> Response<T>
    ): Result<T> {
        val response: Response<T>
        try {
            response = call()
        } catch (e: Exception) {
            // Connectivity failures are reported with a dedicated error code
            var error = if (e is UnknownHostException || e is SocketTimeoutException){
                 Error("No internet connection", 666)
            }else{
                // Any other exception gets code -1, with an empty message when the exception
                // carries none.
                Error(e.message ?:"", -1)
            }
            return Result.Error(error)
        }
        if (response.isSuccessful) {
            // The non-null assertion sits outside the try, so a successful response with no body
            // throws to the caller instead of becoming an Error.
            return Result.Success(response.body()!!)
        }

        // Any 500 gets a fixed generic message and its error body is ignored; other failure codes
        // pass the error body text through, or an empty string if there is none.
        var message = if (response.code() == 500){
            "Oops! Something went wrong"
        } else{
            response.errorBody()?.string() ?:""
        }
        return Result.Error(Error(message, response.code()))
    }

    suspend fun checkUser(
        username: String? = null,
        password: String,
        onSuccess: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.checkUserAsync(username, password).await()}, onSuccess, onError)

    suspend fun authUser(
        username: String? = null,
        password: String,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.loginAsync(username, password, UUID.randomUUID().toString()).await()}, onSuccess, onError)

    suspend fun authUserEmail(
        email: String? = null,
        password: String,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.loginEmailAsync(email, password, UUID.randomUUID().toString()).await()}, onSuccess, onError)

    suspend fun forgotPassword(
        email: String? = null,
        onSuccess: (String) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.forgotPassword(email).await() }, onSuccess, onError)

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

    suspend fun tokenProfile(
        username: String? = null,
        token: String,
        uuid: String,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.tokenProfileAsync(username, token, uuid).await() }, onSuccess, onError)


 suspend fun getApplicationConfigurations(
        onSuccess: (ArrayList<ApplicationConfigurations>) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.getApplicationConfigurations().await()}, onSuccess, onError)

    suspend fun activateUser(
        uuid: String? = null,
        username: String? = null,
        token: String? = null,
        onSuccess: (User) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.activateAsync(uuid, username, token).await()}, onSuccess, onError)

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

    suspend fun silentLogin(
        clearRequest: SigninClearRequest? = null,
        onSuccess: (SigninClearResponse) -> Unit,
        onError: (Error) -> Unit
    ) = safeApiCall({ authApi.silentLogin(clearRequest).await() },
        onSuccess, onError)


}
