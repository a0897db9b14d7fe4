/*
 * Lets an action through only if at least time milliseconds have passed since the last accepted
 * one.
 */
package com.bratalia.music.utils

class ActionDebounceFilter(val time: Long = 200) {

    private var lastClickedTime: Long = 0

    private fun getCurrentTimeMs(): Long = System.currentTimeMillis()

    fun filterAction(): Boolean {
        // With time 200, calls at t and t+150 give true then false.
        return if (getCurrentTimeMs() - lastClickedTime >= time) {
            lastClickedTime = getCurrentTimeMs()
            true
        } else {
            false
        }
    }
}
