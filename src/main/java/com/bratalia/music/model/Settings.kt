package com.bratalia.music.model

data class Settings(
    val notificationsSettings: List<NotificationsSettingsItem?>? = null
)
