/*
 * Pairs a following flag with optional follow and user data, and orders entries by the user's id.
 */
package com.bratalia.music.model.follower

import com.google.gson.annotations.SerializedName

data class ResultsItem(

        @field:SerializedName("following")
        val following: Boolean? = null,

        @field:SerializedName("follow")
        val follow: Follow? = null,

        @field:SerializedName("user")
        val user: User? = null)
    : Comparable<ResultsItem> {
    /**
     * Both items need a non-null user with a non-null id, or the !! operator throws
     * NullPointerException.
     */
    override fun compareTo(other: ResultsItem) = user?.id!!.compareTo(other?.user?.id!!)
}
