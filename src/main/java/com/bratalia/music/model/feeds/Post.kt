/*
 * Describes one feed post as Gson deserializes it: text fields, view and comment counts, sort
 * keys, ratings, and nested PerformanceRating and CategoryValues objects. Each property is
 * nullable and defaults to null, so a key missing from the JSON leaves that property null and
 * callers must check each one.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

/**
 * The field: use-site target puts each SerializedName on the backing field, which Gson reads by
 * reflection. The quoted key must match the JSON spelling, even where it equals the property name.
 */
data class Post(

	@field:SerializedName("postType")
	val postType: String? = null,

	@field:SerializedName("entityType")
	val entityType: String? = null,

	@field:SerializedName("isProcessing")
	val isProcessing: Boolean? = null,

	@field:SerializedName("description")
	val description: String? = null,

	@field:SerializedName("fullName")
	val fullName: String? = null,

	@field:SerializedName("title")
	val title: String? = null,

	@field:SerializedName("userId")
	val userId: String? = null,

	@field:SerializedName("createdOn")
	val createdOn: String? = null,

	@field:SerializedName("numViews")
	val numViews: Int? = null,

	@field:SerializedName("numComments")
	val numComments: Int? = null,

	@field:SerializedName("performanceRating")
	val performanceRating: PerformanceRating? = null,

	@field:SerializedName("contentUrl")
	val contentUrl: String? = null,

	@field:SerializedName("previewImageUrl1")
	val previewImageUrl1: String? = null,

	@field:SerializedName("sortByRating")
	val sortByRating: Int? = null,

	@field:SerializedName("previewImageUrl2")
	val previewImageUrl2: String? = null,

	@field:SerializedName("sortByActivity")
	val sortByActivity: Int? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("momentRating")
	val momentRating: Float? = null,

	@field:SerializedName("categoryValues")
	val categoryValues: CategoryValues? = null,

	@field:SerializedName("username")
	val username: String? = null
)
