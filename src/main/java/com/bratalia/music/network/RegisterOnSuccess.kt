/*
 * Forwards each User unchanged to the wrapped onSuccess callback, adding nothing.
 */
package com.bratalia.music.network

import com.bratalia.music.model.User

private class RegisterOnSuccess(private val onSuccess: (User) -> Unit) : (User) -> Unit {
    override fun invoke(it: User) {
        onSuccess.invoke(it)
    }
}
