/*
 * Wraps one listed notification with its display strings, and sorts items by the notification id.
 */
package com.bratalia.music.model.notification

import com.google.gson.annotations.SerializedName

data class ResultsItem(

    @SerializedName("notification")
    val notification: Notification? = null,

    @SerializedName("createdOnAgo")
    val createdOnAgo: String? = null,

    @SerializedName("contentLink")
    val contentLink: String? = null,

    @SerializedName("contentStr")
    val contentStr: String? = null,

    @SerializedName("iconClass")
    val iconClass: String? = null


) : Comparable<ResultsItem> {
    override fun compareTo(other: ResultsItem): Int {
        // Ids compare as strings, so "10" sorts before "9". A null id or notification on this item
        // gives 0 (equal), and a null id on the other item is compared as an empty string.
        return notification?.id?.compareTo(other.notification?.id ?: "") ?: 0
    }
}
