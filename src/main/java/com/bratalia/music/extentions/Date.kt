/*
 * Date formatting helpers with fixed English patterns, plus a relative-time phrase for ISO
 * timestamp strings. The millisecond constants feed the humanizeDiff ranges.
 */
package com.bratalia.music.extentions

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val SECOND = 1_000L
const val MINUTE = 60 * SECOND
const val HOUR = 60 * MINUTE
const val DAY = 24 * HOUR

fun Date.format(pattern: String = "dd.MM.yyyy"): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(this)

fun Date.formatWithSlashes(pattern: String = "dd/MM/yyyy"): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(this)

fun Date.formatWithMonthName(pattern: String = "dd MMM yyyy"): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(this)

/**
 * Parses the receiver as ISO with Joda, then measures the milliseconds elapsed up to now. The
 * branches share their boundary values, and the first match wins. For example, a 90-minute gap
 * falls in the hour branch, and 5,400,000 / HOUR gives "1 hour ago".
 */
fun String.humanizeDiff(): String {
    val now = DateTime.now(DateTimeZone.forID("GMT+0"))
    val localDate = DateTime.parse(this)
    val diff = now.millis - localDate.millis

    return when {
        0 <= diff && SECOND >= diff ->
            "right now"
        SECOND <= diff && 45 * SECOND >= diff ->
            "a few seconds ago"
        45 * SECOND <= diff && 75 * MINUTE >= diff ->
            "${TimeUnits.MINUTE.plural((diff / MINUTE).toInt())} ago"
        75 * MINUTE <= diff && 24 * HOUR >= diff ->
            "${TimeUnits.HOUR.plural((diff / HOUR).toInt())} ago"
        24 * HOUR <= diff && 360 * DAY >= diff ->
            "${TimeUnits.DAY.plural((diff / DAY).toInt())} ago"
        else ->
            "more than a year ago"
    }
}
