package com.bratalia.music.model.user_info

/**
 * The part of a reverse-geocoding reply that the settings screen shows.
 */
data class LocationResponse(
    val address: Address = Address()
)
