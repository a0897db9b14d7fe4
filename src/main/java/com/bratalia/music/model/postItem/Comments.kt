/*
 * Holds a list of comment ResultsItem entries read from "results", plus the value under
 * "continuationToken".
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.comments.ResultsItem

/**
 * The token is typed Any, so Gson accepts whatever JSON type it holds, such as a string, number or
 * object.
 */
data class Comments(

    @SerializedName("results")
    val results: List<ResultsItem>? = null,

    @SerializedName("continuationToken")
    val continuationToken: Any? = null
)
