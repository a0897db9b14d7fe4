/*
 * Holds one user's account, profile, counters and nested records (artist info, settings, location,
 * newsfeeds) as a single value type with Gson field-name mapping. Every property has a default, so
 * a User can be built with no arguments or with only the named fields needed.
 */
package com.bratalia.music.model

import com.google.gson.annotations.SerializedName

/**
 * Equality, hashing and copy() cover every constructor property, lists included. Properties
 * declared var can change after construction. When its default is used, blockedUserIds starts as a
 * fresh empty list for each instance rather than null.
 */
data class User(

    val requiresEmailConfirmation: Boolean = false,

    val imageCount: Int? = null,

    val country: String? = null,

    var profileImages: List<ProfileImagesItem>? = null,

    var gender: String? = null,

    var ethnicity: String? = null,

    val profilePictureId: Any? = null,

    val confirmedEmail: Boolean? = null,

    val roles: List<Any?>? = null,

    val messageConnections: Any? = null,

    val createdOn: String? = null,

    val followingCount: Int? = null,

    val pictureSequenceNumber: Int? = null,

    val uuid: String? = null,

    val passwordHash: String? = null,

    val artistInfo: ArtistInfo? = null,

    val id: String? = null,

    var followerCount: Int? = null,

    val email: String? = null,

    val settings: Settings? = null,

    var blockedUserIds: ArrayList<String>? = arrayListOf(),

    var locationName: String? = null,

    val albumCount: Int? = null,

    val passwordLastChangedOn: String? = null,

    val mediaPostCount: Int? = null,

    val entityType: String? = null,

    val numUnreadNotifications: Int? = null,

    val loginToken: String? = null,

    var fullName: String? = null,

    var dateOfBirth: String? = null,

    val newsfeeds: List<NewsfeedsItem>? = null,

    val latestPosts: List<String>? = null,

    val phoneNumber: Any? = null,

    val claims: List<Any?>? = null,

    val location: Location? = null,

    val userType: String? = null,

    val logins: List<Any?>? = null,

    val securityStamp: String? = null,

    @SerializedName("categoryValues")
    val categoryValues: CategoryValues? = null,

    val username: String? = null,
)
