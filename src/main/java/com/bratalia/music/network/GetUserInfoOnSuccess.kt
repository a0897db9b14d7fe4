/*
 * Forwards each UserResponse unchanged to the wrapped onSuccess callback, adding no handling of
 * its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.user_info.UserResponse

private class GetUserInfoOnSuccess(private val onSuccess: (UserResponse) -> Unit) : (UserResponse) -> Unit {
    override fun invoke(it: UserResponse) {
        onSuccess.invoke(it)
    }
}
