/*
 * Holds two nullable notification flags, so an unset flag stays null rather than false.
 */
package com.bratalia.music.model

data class NotificationsSettingsItem(
		val emailEnabled: Boolean? = null,
		val sprkleEnabled: Boolean? = null
)
