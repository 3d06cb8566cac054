/*
 * Converts between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" text, and formats or parses
 * elapsed-time strings. Each date method builds its own SimpleDateFormat per call, so no formatter
 * instance is shared between threads.
 */
package app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    private const val DATE_PATTERN: String = "yyyy-MM-dd HH:mm:ss"

    /**
     * Single digits get a leading zero, and negative values give an empty string.
     */
    private fun padZero(time: Int): String {
        if (time in 0..9) {
            return "0$time"
        } else if (time >= 10) {
            return time.toString() + ""
        }
        return ""
    }

    fun formatDateTime(timeMillis: Long): String {
        val format = SimpleDateFormat(DATE_PATTERN, Locale.getDefault())
        val date = Date(timeMillis)
        return format.format(date)
    }

    fun parseDateTime(time: String, locale: Locale): Long {
        val dateFormat = SimpleDateFormat(DATE_PATTERN, locale)
        try {
            val date = dateFormat.parse(time)
            return date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        
        // Unparseable input is reported only through the printed stack trace and returns 0.
        return 0
    }

    fun formatDuration(time: Long): String? {
        if (time <= 0) return null

        var seconds: Int
        var minutes: Int
        var hours: Int

        val totalSeconds = time / 1000
        seconds = totalSeconds.toInt() % 60
        val totalMinutes = totalSeconds / 60

        if (totalMinutes > 0) {
            minutes = totalMinutes.toInt() % 60
            hours = totalMinutes.toInt() / 60
        } else {
            hours = 0
            minutes = 0
        }

        // For example, 3725000 ms gives 3725 s, so seconds 5 and 62 total minutes, which split
        // into minutes 2 and hours 1 and format as 01:02:05; 65000 ms gives 01:05; 5000 ms gives
        // 00:05.
        return if (hours > 0) {
            padZero(hours) + ":" + padZero(minutes) + ":" + padZero(seconds)
        } else if (minutes > 0) {
            padZero(minutes) + ":" + padZero(seconds)
        } else {
            "00:" + padZero(seconds)
        }
    }

    // Parses "minutes:seconds.milliseconds" into milliseconds.
    fun parseDuration(timeStr: String): Long {
        // The dot becomes a colon so that one split yields three parts, e.g. "2:03.450" gives 2, 3
        // and 450, which sum to 123450 ms.
        val str = timeStr.replace('.', ':')

        val split = str.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val minute = split[0]
        val second = split[1]
        val milliSecond = split[2]

        val formattedMinute = minute.toInt() * 60 * 1000
        val formattedSecond = second.toInt() * 1000
        val formattedMilliSecond = milliSecond.toInt()

        return (formattedMinute + formattedSecond + formattedMilliSecond).toLong()
    }
}
