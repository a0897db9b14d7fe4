/*
 * Gson fills these fields from the JSON keys results and continuationToken, and each stays null
 * when its key is absent.
 */
package com.bratalia.music.model.album_item

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.PhotoItem

data class AlbumItemsResponse(
    @SerializedName(
        "results"
    )
    val results: List<PhotoItem>? = null,
    @SerializedName(
        "continuationToken"
    )
    val continuationToken: String? = null

)
