/*
 * Holds two notification flags that Gson reads from JSON; a missing key leaves null, not false.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class NotificationsSettingsItem(

	@field:SerializedName("emailEnabled")
	val emailEnabled: Boolean? = null,

	@field:SerializedName("sprkleEnabled")
	val sprkleEnabled: Boolean? = null
)
