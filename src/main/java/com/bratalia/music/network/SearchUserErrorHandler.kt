/*
 * Forwards each Error from the user search to onError unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class SearchUserErrorHandler(private val onError: (Error) -> Unit) :
    (Error) -> Unit {
    override fun invoke(it: Error) = onError(it)
}
