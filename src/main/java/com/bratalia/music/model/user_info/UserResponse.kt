package com.bratalia.music.model.user_info

import com.bratalia.music.model.User

/**
 * A user's profile, with whether the logged-in user follows them.
 */
data class UserResponse(
    val user: User? = null,
    val isFollowed: Boolean? = null
)
