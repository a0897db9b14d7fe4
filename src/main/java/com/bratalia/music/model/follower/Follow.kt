/*
 * Gson-mapped record of one follow link, holding both user ids, the embedded ShortUser for the
 * followed side, its id and createdOn as an unparsed string.
 */
package com.bratalia.music.model.follower

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.ShortUser

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null.
 */
data class Follow(

        @field:SerializedName("entityType")
        val entityType: String? = null,

        @field:SerializedName("followingUserId")
        val followingUserId: String? = null,

        @field:SerializedName("id")
        val id: String? = null,

        @field:SerializedName("createdOn")
        val createdOn: String? = null,

        @field:SerializedName("followedUser")
        val followedUser: ShortUser? = null,

        @field:SerializedName("followedUserId")
        val followedUserId: String? = null
)
