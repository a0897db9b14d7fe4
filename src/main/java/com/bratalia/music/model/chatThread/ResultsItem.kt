/*
 * Wraps one thread-listing entry around an optional message, with server-given display hints.
 */
package com.bratalia.music.model.chatThread

import com.google.gson.annotations.SerializedName

data class ResultsItem(
    @SerializedName("createdOnAgo") val createdOnAgo: String?= null,
    @SerializedName("createdOnJs") val createdOnJs: Long,
    @SerializedName("message") val message: Message?= null,
    @SerializedName("displayTimestamp") val displayTimestamp: Boolean?= null
): Comparable<ResultsItem> {
    /**
     * Smallest createdOnJs sorts first, unlike Message, which orders by id.
     */
    override fun compareTo(other: ResultsItem): Int {
        return createdOnJs.compareTo(other.createdOnJs)
    }
}
