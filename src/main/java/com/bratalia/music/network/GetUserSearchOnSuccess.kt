/*
 * Forwards each UserSearchResponse unchanged to the wrapped onSuccess callback, adding no handling
 * of its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.search.search_user.UserSearchResponse

private class GetUserSearchOnSuccess(private val onSuccess: (UserSearchResponse) -> Unit) : (UserSearchResponse) -> Unit {
    override fun invoke(it: UserSearchResponse) {
        onSuccess.invoke(it)
    }
}
