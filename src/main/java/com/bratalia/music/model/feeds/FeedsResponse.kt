/*
 * Pairs a Feed with a User; each is null when its JSON key is missing.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class FeedsResponse(

    @field:SerializedName("feed")
    val feed: Feed? = null,

    @field:SerializedName("user")
    val user: User? = null
)
