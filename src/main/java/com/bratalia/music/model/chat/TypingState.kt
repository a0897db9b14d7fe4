/*
 * Carries a single isTyping flag as its own data object.
 */
package com.bratalia.music.model.chat

data class TypingState(
    val isTyping: Boolean
)
