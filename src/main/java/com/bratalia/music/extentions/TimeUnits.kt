/*
 * Builds a count plus its English unit name for humanizeDiff.
 */
package com.bratalia.music.extentions

enum class TimeUnits {
    SECOND, MINUTE, HOUR, DAY;

    fun plural(valueInt: Int): String {
        val list = when (this) {
            SECOND -> "second;seconds".split(";")
            MINUTE -> "minute;minutes".split(";")
            HOUR -> "hour;hours".split(";")
            DAY -> "day;days".split(";")
        }
        // Picks the singular when the value ends in 1 but not in 11, so 1 is singular while 11 and
        // 2 are plural.
        return if (valueInt.toLong() % 10L == 1L && valueInt.toLong() % 100L != 11L)
            "$valueInt ${list[0]}"
        else
            "$valueInt ${list[1]}"
    }
}
