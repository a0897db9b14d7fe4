/*
 * Gson fills this type from one post's JSON object, matching each key through SerializedName,
 * including the nested PerformanceRating and CategoryValues objects.
 */
package com.bratalia.music.model.favorites

import com.google.gson.annotations.SerializedName
import com.bratalia.music.model.CategoryValues
import com.bratalia.music.model.PerformanceRating

/**
 * Every property is nullable and defaults to null, so a JSON object that lacks any key still
 * deserializes and leaves that property null. Because every parameter has a default, Kotlin also
 * generates a no-arg constructor for Gson to call.
 */
data class Post(

	@SerializedName("postType")
	val postType: String? = null,

	@SerializedName("entityType")
	val entityType: String? = null,

	@SerializedName("isProcessing")
	val isProcessing: Boolean? = null,

	@SerializedName("description")
	val description: String? = null,

	@SerializedName("fullName")
	val fullName: String? = null,

	@SerializedName("title")
	val title: String? = null,

	@SerializedName("userId")
	val userId: String? = null,

	@SerializedName("createdOn")
	val createdOn: String? = null,

	@SerializedName("numViews")
	val numViews: Int? = null,

	@SerializedName("numComments")
	val numComments: Int? = null,

	@SerializedName("performanceRating")
	val performanceRating: PerformanceRating? = null,

	@SerializedName("contentUrl")
	val contentUrl: String? = null,

	@SerializedName("previewImageUrl1")
	val previewImageUrl1: String? = null,

	@SerializedName("sortByRating")
	val sortByRating: Int? = null,

	@SerializedName("previewImageUrl2")
	val previewImageUrl2: String? = null,

	@SerializedName("sortByActivity")
	val sortByActivity: Int? = null,

	@SerializedName("id")
	val id: String? = null,

	@SerializedName("momentRating")
	val momentRating: Int? = null,

	@SerializedName("categoryValues")
	val categoryValues: CategoryValues? = null,

	@SerializedName("username")
	val username: String? = null
)
