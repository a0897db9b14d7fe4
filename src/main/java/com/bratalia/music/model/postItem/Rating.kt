/*
 * Holds one rating record read from JSON by Gson; each key maps to a nullable field that defaults
 * to null.
 */
package com.bratalia.music.model.postItem

import com.google.gson.annotations.SerializedName

/**
 * The rating value is a nullable Float, so a missing rating can be told apart from zero.
 */
data class Rating(

    @field:SerializedName("entityType")
    val entityType: String? = null,

    @field:SerializedName("rating")
    val rating: Float? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("userId")
    val userId: String? = null,

    @field:SerializedName("mediaPostId")
    val mediaPostId: String? = null,

    @field:SerializedName("createdOn")
    val createdOn: String? = null
)
