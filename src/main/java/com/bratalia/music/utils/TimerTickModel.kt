/*
 * Holds one countdown update: whether it finished and the time posted.
 */
package com.bratalia.music.utils

data class TimerTickModel(val isFinished: Boolean, val time: Long)
