/*
 * Passes each list of strings straight to the wrapped callback.
 */
package com.bratalia.music.network

private class EthnicitiesSuccessHandler(
    private val onSuccess: (List<String>) -> Unit
) : (List<String>) -> Unit {
    override fun invoke(it: List<String>) {
        onSuccess(it)
    }
}
