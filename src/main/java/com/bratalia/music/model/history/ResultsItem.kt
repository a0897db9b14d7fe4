/*
 * Gson model of one history entry, sortable by its objectId.
 */
package com.bratalia.music.model.history

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.feeds.MediaPost
import com.bratalia.music.model.follower.User

data class ResultsItem(

    @field:SerializedName("historyType")
    val historyType: String? = null,

    @field:SerializedName("mediaPost")
    val mediaPost: MediaPost? = null,

    @field:SerializedName("user")
    val user: User? = null,

    @field:SerializedName("createdOn")
    val createdOn: String? = null,

    @field:SerializedName("objectId")
    val objectId: String? = null

) : Comparable<ResultsItem> {
    override fun compareTo(other: ResultsItem): Int {
        // A null objectId here makes the result 0, equal to anything; a null on the other side
        // counts as the empty string, so "a" sorts after it.
        return objectId?.compareTo(other.objectId.orEmpty()) ?: 0
    }
}
