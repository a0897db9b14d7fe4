/*
 * Three message kinds, each with its own default drawable resource for backColor; the base
 * property is null until a subclass overrides it.
 */
package com.bratalia.music.network.sockets

import com.bratalia.music.R

sealed class MessageType {
    data class Success(override var backColor : Int? = R.drawable.solid) : MessageType()
    data class Error(override var backColor : Int? = R.drawable.round_red) : MessageType()
    data class Income(override var backColor : Int? = R.drawable.round_gray) : MessageType()

    open var backColor : Int? = null
}
