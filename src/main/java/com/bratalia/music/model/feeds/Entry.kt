/*
 * Describes one feed entry: its type, link type and sequence number, plus the user, object and
 * newsfeed ids it refers to.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

/**
 * Fields are nullable strings except seqNum (Int) and objectUserId (Any?); objectCreatedOn is kept
 * as raw text and is not parsed.
 */
data class Entry(

    @field:SerializedName("entityType")
    val entityType: String? = null,

    @field:SerializedName("objectUserId")
    val objectUserId: Any? = null,

    @field:SerializedName("seqNum")
    val seqNum: Int? = null,

    @field:SerializedName("linkType")
    val linkType: String? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("type")
    val type: String? = null,

    @field:SerializedName("userId")
    val userId: String? = null,

    @field:SerializedName("objectId")
    val objectId: String? = null,

    @field:SerializedName("objectCreatedOn")
    val objectCreatedOn: String? = null,

    @field:SerializedName("newsfeedId")
    val newsfeedId: String? = null
)
