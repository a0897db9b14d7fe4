/*
 * Groups a newsfeed id with its type and user type, all nullable.
 */
package com.bratalia.music.model

data class NewsfeedsItem(
		val userType: String? = null,
		val type: String? = null,
		val newsfeedId: String? = null
)
