/*
 * City and country of a reverse-geocoded place; either may be missing.
 */
package com.bratalia.music.model.user_info

data class Address(
    val city: String? = null,
    val country: String? = null
)
