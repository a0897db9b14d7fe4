/*
 * Hands the whole list of SearchResponse results, even an empty one, to the onSuccess callback.
 */
package com.bratalia.music.network

import com.bratalia.music.model.search.SearchResponse

internal class SearchSuccessHandler(private val onSuccess: (List<SearchResponse>) -> Unit) :
    (List<SearchResponse>) -> Unit {
    override fun invoke(it: List<SearchResponse>) = onSuccess(it)
}
