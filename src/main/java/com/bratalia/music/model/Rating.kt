/*
 * Keeps up and down vote counts apart; both are nullable, so a missing count stays null rather
 * than zero.
 */
package com.bratalia.music.model

data class Rating(
    val votesDown: Int? = null,
    val votesUp: Int? = null
)
