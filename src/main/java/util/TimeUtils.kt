/*
 * Formats epoch milliseconds with a pattern and parses "yyyy-MM-dd HH:mm:ss" text back to
 * milliseconds. It uses Chinese-locale formatters and the device's default time zone.
 */
package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    const val DAY_PATTERN = "yyyy-MM-dd"
    const val dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss"

    /**
     * A new SimpleDateFormat is made on every call, so no formatter state is shared between
     * callers.
     */
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    fun getCurrentDate(pattern: String): String = format(System.currentTimeMillis(), pattern)

    /** The time a "yyyy-MM-dd HH:mm:ss" text (a 'T' may stand for the space) names, in ms; 0 if none. */
    fun getDateL(date: String?): Long {
        // Only null yields 0. Text that does not match the pattern makes parse throw
        // ParseException instead.
        val text = date?.replace('T', ' ') ?: return 0
        return SimpleDateFormat(dateFormatYMDHMS, Locale.CHINA).parse(text)?.time ?: 0
    }
}

/** "yyyy-MM-dd HH:mm:ss" text shown as its month and day, "MM-dd". */
fun String.getMD(): String = TimeUtils.format(TimeUtils.getDateL(this), "MM-dd")
