/*
 * String and number helpers for parsing dates, measuring elapsed time, validating input with
 * regexes, and formatting millisecond durations as mm:ss. The elapsed-time functions compare the
 * parsed date with the current clock. They take the absolute difference, so past and future dates
 * give the same results. An unparseable string throws ParseException.
 */
package com.bratalia.music.extentions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@Throws(ParseException::class)
fun String.getAgo(pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): String {
    val today = Calendar.getInstance().time
    val todayMs = today.time // getting a millisecond value of the date
    val formatter = SimpleDateFormat(pattern, Locale.ENGLISH)
    val inputDate = formatter.parse(this)
    val inputMs = inputDate.time
    val difference = Math.abs(todayMs - inputMs)
    val hoursDiff = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS).toInt()
    return when {
        // Any gap under 2 hours, including 0, reads "1 hour".
        hoursDiff < 24  -> if (hoursDiff > 1) "$hoursDiff hours" else "1 hour"
        // Each branch divides by the previous bucket's size in hours. For example, 400 hours falls
        // in the weeks branch, and 400 / 168 gives "2 weeks".
        hoursDiff < 168 -> "${hoursDiff / 24} days"
        hoursDiff < 720 -> "${hoursDiff / 168} weeks"
        hoursDiff < 8640 -> "${hoursDiff / 720} months"
        else           -> "${hoursDiff / 8640} years"
    }
}

/**
 * Adds the default zone's offset to the parsed millis. A null parse result becomes 0, the epoch,
 * while a parse failure still throws.
 */
fun String.getDate(pattern: String = "yyyy-MM-dd'T'HH:mm:ss") =
        Date(
                SimpleDateFormat(pattern, Locale.US)
                        .parse(this)
                        ?.time?.let { it + TimeZone.getDefault().getOffset(it) } ?: 0L
        )

@Throws(ParseException::class)
fun String.getYears(pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): Int {
    val today = Calendar.getInstance().time
    val todayMs = today.time // getting a millisecond value of the date
    val formatter = SimpleDateFormat(pattern, Locale.ENGLISH)
    val inputDate = formatter.parse(this)
    val inputMs = inputDate.time
    val difference = Math.abs(todayMs - inputMs)
    val daysDiff = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS).toInt()
    // Whole years by integer division, so 800 days gives 2.
    return daysDiff /365
}

@Throws(ParseException::class)
fun String.getHours(pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): Int {
    val today = Calendar.getInstance().time
    val todayMs = today.time // getting a millisecond value of the date
    val formatter = SimpleDateFormat(pattern, Locale.ENGLISH)
    val inputDate = formatter.parse(this)
    if (inputDate != null) {
        val inputMs = inputDate.time
        val difference = Math.abs(todayMs - inputMs)
        return TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS).toInt()
    } else {
        return 0
    }
}

/**
 * The email regex is passed as the pattern argument of valid, replacing its default password rule.
 */
fun String.validEmail(): Boolean = valid("^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}" +
        "[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*\$")

fun String.validUsername(): Boolean = Regex("^[a-zA-Z0-9]+\$") matches this

/**
 * The default pattern requires at least one digit and one uppercase letter in 6 or more
 * characters.
 */
fun String.valid(string: String = "((?=.*\\d)(?=.*[A-Z]).{6,})"): Boolean = string.toRegex().matches(this)

/**
 * The default allows 2 to 80 ASCII letters, digits and spaces.
 */
fun String.validTitle(string: String = "^[A-Z0-9a-z ]{2,80}\$"): Boolean = string.toRegex().matches(this)

/**
 * Milliseconds to seconds, rounded up, so 1500 gives 2.
 */
fun Int.ceil(): Int = Math.ceil(this.toDouble() / 1000).toInt()

fun Long.ceil(): Int = Math.ceil(this.toDouble() / 1000).toInt()

fun Int.getFormatTimeSeconds(): String {
    // Rounds up, so 61500 ms gives 62 s and "01:02".
    val seconds = Math.round(Math.ceil(this.toDouble() / 1000))
    val minutes = seconds / 60
    val remainderSeconds = seconds % 60
    return java.lang.String.format("%02d:%02d", minutes, remainderSeconds)
}

fun Long.getTimeSeconds(): String {
    // Truncates instead, so 61500 ms gives 61 s and "01:01".
    val seconds = (this / 1000).toInt()
    val minutes = seconds / 60
    val remainderSeconds = seconds % 60
    return java.lang.String.format("%02d:%02d", minutes, remainderSeconds)
}

fun Long.audioPositionToRoundDuration(): Int {
    // Drops the sub-second part, so 61500 gives 61000.
    val seconds = (this.toDouble() / 1000).toInt()
    return seconds * 1000
}

fun String.getStringNormalDate(pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): String {
    val formatter = SimpleDateFormat(pattern, Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone((TimeZone.getDefault().getOffset(Date().time)/HOUR).toString())
    // The non-null assertion throws if the parse returns null. The first space between the date
    // and the time is replaced, so the result reads as the date, "at", then the time.
    return formatter.parse(this)!!.format("dd/MM/yyyy HH:mm:ss").replace(" ", " at ",true)
}

fun String.getStringNormalDateSlash(pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): String {
    val formatter = SimpleDateFormat(pattern, Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone((TimeZone.getDefault().getOffset(Date().time)/HOUR).toString())
    return formatter.parse(this)!!.format("dd/MM/yyyy HH:mm:ss")
}

val Int.formatTimeSeconds: String
    @JvmName("formatTimeSecondsOf") get() = getFormatTimeSeconds()

val Long.timeSeconds: String
    @JvmName("timeSecondsOf") get() = getTimeSeconds()

@JvmName("getTimeSecondsOf")
fun getTimeSeconds(time: Long): String = time.getTimeSeconds()

@JvmName("validEmailOf")
fun validEmail(s: String): Boolean = s.validEmail()

@JvmName("validUsernameOf")
fun validUsername(s: String): Boolean = s.validUsername()

/**
 * Java-callable form that checks the receiver against the default password rule.
 */
fun valid(s: String): Boolean = s.valid()
