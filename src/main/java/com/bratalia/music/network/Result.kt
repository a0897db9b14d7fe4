/*
 * Wraps a call's outcome as either parsed data or a model Error.
 */
package com.bratalia.music.network

sealed class Result<out T> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: com.bratalia.music.model.Error) : Result<Nothing>()
}
