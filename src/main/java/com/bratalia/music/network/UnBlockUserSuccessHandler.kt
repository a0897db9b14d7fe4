package com.bratalia.music.network

/**
 * handle success for unblocking a user
 */
internal class UnBlockUserSuccessHandler(private val onSuccess: (String) -> Unit) :
    (String) -> Unit {
    /**
     * Passes the raw response string straight to onSuccess, no parsing.
     */
    override fun invoke(it: String) {
        onSuccess(it)
    }
}
