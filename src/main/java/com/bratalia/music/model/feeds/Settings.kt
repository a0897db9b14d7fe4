/*
 * Gson model holding a nullable list of notification settings entries.
 */
package com.bratalia.music.model.feeds

import com.google.gson.annotations.SerializedName

data class Settings(

	@field:SerializedName("notificationsSettings")
	val notificationsSettings: List<NotificationsSettingsItem>? = null
)
