/*
 * Accepts a value of any type and passes its toString() text to onSuccess.
 */
package com.bratalia.music.network

internal class UpdateUserSuccessHandler(private val onSuccess: (String) -> Unit) :
    (Any) -> Unit {
    override fun invoke(it: Any) {
        onSuccess(it.toString())
    }
}
