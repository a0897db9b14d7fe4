/*
 * Passes the User returned by the token profile call to onSuccess.
 */
package com.bratalia.music.network

import com.bratalia.music.model.User

internal class TokenProfileSuccessHandler(private val onSuccess: (User) -> Unit):
    (User)->Unit{
    override fun invoke(it: User){
        onSuccess(it)
    }

}
