/*
 * Passes each array of ListCategoryResponse unchanged to the wrapped onSuccess callback, adding no
 * handling of its own.
 */
package com.bratalia.music.network

import com.bratalia.music.model.ListCategoryResponse

class ListSuccess(private val onSuccess: (Array<ListCategoryResponse>) -> Unit) : (Array<ListCategoryResponse>) -> Unit {
    override fun invoke(it: Array<ListCategoryResponse>) {
        onSuccess(it)
    }
}
