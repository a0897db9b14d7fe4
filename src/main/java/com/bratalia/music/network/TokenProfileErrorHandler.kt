/*
 * Relays each Error from the token profile call to onError unchanged.
 */
package com.bratalia.music.network

import com.bratalia.music.model.Error

internal class TokenProfileErrorHandler(private val onError:(Error) -> Unit):
    (Error) ->Unit{
   override fun invoke(it: Error){
        onError(it)
    }

}
