/*
 * Maps one user record from the feed JSON onto a Kotlin value object through Gson reflection. Each
 * property carries the JSON key it binds to, so Kotlin names can change without changing the wire
 * format. Nested objects such as ArtistInfo, Settings, Location and CategoryValues, and the item
 * lists, are filled by the same mechanism in turn. Data flows one way: Gson builds the instance,
 * and callers only read its immutable vals.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class User(

    @field:SerializedName("imageCount")
    val imageCount: Int? = null,

    @field:SerializedName("country")
    val country: String? = null,

    @field:SerializedName("profileImages")
    val profileImages: List<ProfileImagesItem>? = null,

    @field:SerializedName("gender")
    val gender: String? = null,

    @field:SerializedName("ethnicity")
    val ethnicity: String? = null,

    @field:SerializedName("profilePictureId")
    val profilePictureId: Any? = null,

    @field:SerializedName("confirmedEmail")
    val confirmedEmail: Boolean? = null,

    @field:SerializedName("roles")
    val roles: List<Any?>? = null,

    @field:SerializedName("createdOn")
    val createdOn: String? = null,

    @field:SerializedName("followingCount")
    val followingCount: Int? = null,

    @field:SerializedName("pictureSequenceNumber")
    val pictureSequenceNumber: Int? = null,

    @field:SerializedName("uuid")
    val uuid: String? = null,

    @field:SerializedName("passwordHash")
    val passwordHash: String? = null,

    @field:SerializedName("artistInfo")
    val artistInfo: ArtistInfo? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("followerCount")
    val followerCount: Int? = null,

    @field:SerializedName("email")
    val email: String? = null,

    @field:SerializedName("settings")
    val settings: Settings? = null,

    @field:SerializedName("blockedUserIds")
    val blockedUserIds: List<String?>? = null,

    @field:SerializedName("locationName")
    val locationName: String? = null,

    @field:SerializedName("albumCount")
    val albumCount: Int? = null,

    @field:SerializedName("passwordLastChangedOn")
    val passwordLastChangedOn: String? = null,

    @field:SerializedName("mediaPostCount")
    val mediaPostCount: Int? = null,

    @field:SerializedName("entityType")
    val entityType: String? = null,

    @field:SerializedName("numUnreadNotifications")
    val numUnreadNotifications: Int? = null,

    @field:SerializedName("loginToken")
    val loginToken: String? = null,

    @field:SerializedName("fullName")
    val fullName: String? = null,

    @field:SerializedName("dateOfBirth")
    val dateOfBirth: String? = null,

    @field:SerializedName("newsfeeds")
    val newsfeeds: List<NewsfeedsItem?>? = null,

    @field:SerializedName("latestPosts")
    val latestPosts: Any? = null,

    @field:SerializedName("phoneNumber")
    val phoneNumber: Any? = null,

    @field:SerializedName("claims")
    val claims: List<Any?>? = null,

    @field:SerializedName("location")
    val location: Location? = null,

    @field:SerializedName("userType")
    val userType: String? = null,

    @field:SerializedName("logins")
    val logins: List<Any?>? = null,

    @field:SerializedName("securityStamp")
    val securityStamp: String? = null,

    @field:SerializedName("categoryValues")
    val categoryValues: CategoryValues? = null,

    @field:SerializedName("username")
    val username: String? = null,

    @field:SerializedName("profilePictureUrl")
    val profilePictureUrl: String? = null,

    @field:SerializedName("userId")
    val userId: String? = null

)
