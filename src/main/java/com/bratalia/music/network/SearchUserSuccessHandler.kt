/*
 * Passes the list of found User entries unchanged to the onSuccess callback.
 */
package com.bratalia.music.network

import com.bratalia.music.model.message_list.User

internal class SearchUserSuccessHandler(private val onSuccess: (List<User>) -> Unit) :
    (List<User>) -> Unit {
    override fun invoke(it: List<User>) = onSuccess(it)
}
