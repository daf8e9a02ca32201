/*
 * Converts between Unix timestamps in seconds, Date and Calendar, and formats and parses them with
 * SimpleDateFormat in the default time zone. A Long timestamp is multiplied by 1000 to build a
 * Date, and a Date goes back through its calendar property divided by 1000, so milliseconds are
 * dropped. Each calendar read builds a new Calendar, so changes to hours or day boundaries work on
 * that copy and leave the receiver Date alone. fullDate and fromFullDate share one pattern, so
 * their text round-trips to the second.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Long.timestampToWeekDay() = timestampFormat("E")
fun Long.timestampToDay() = timestampFormat("dd")
fun Long.timestampToTime() = timestampFormat("HH:mm:ss")
fun Long.timestampToFullDate() = timestampFormat("dd/MM/yy HH:mm:ss")
/**
 * Hours do not wrap at 24: 3725 gives "1:02:05" and 90000 gives "25:00:00".
 */
fun Long.secondsRangeToTime() = String.format("%d:%02d:%02d",
    (this / 3600),
    (this % 3600) / 60,
    this % 60)

/**
 * The receiver is in seconds, so it is scaled to the milliseconds that Date expects.
 */
fun Long.timestampFormat(format: String) = Date(this * 1000).format(format)
val Long.timestampCalendar: Calendar
    get() = Date(this * 1000).calendar

// Shifts a timestamp in seconds by the default time zone's offset at that moment
val Long.utc
    get() = this + TimeZone.getDefault().getOffset(this * 1000) / 1000

fun Date.format(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

/**
 * Throws NumberFormatException if the text is not a whole number.
 */
val String.utc: String
    get() = this.toLong().utc.toString()

val Date.utc: Date
    get() = Date(this.timestamp.utc * 1000)
fun Date.toTime(): String = format("HH:mm:ss")
fun Date.toShortTime(): String = format("HH:mm")
/**
 * Compares year and day of year, so any two times on the same calendar day match. Not named
 * equals, which Date's own member would shadow.
 */
fun Date.sameDate(date: Date): Boolean {
    val thisCalendar = this.calendar
    val otherCalendar = date.calendar

    return thisCalendar[Calendar.YEAR] == otherCalendar[Calendar.YEAR] && thisCalendar[Calendar.DAY_OF_YEAR] == otherCalendar[Calendar.DAY_OF_YEAR]
}

/**
 * Only the month is compared, so March of two different years matches.
 */
fun Date.sameMonth(date: Date): Boolean {
    val thisCalendar = this.calendar
    val otherCalendar = date.calendar

    return thisCalendar[Calendar.MONTH] == otherCalendar[Calendar.MONTH]
}

/**
 * Only the day of the year is compared, so the year is ignored.
 */
fun Date.sameDay(date: Date): Boolean {
    val thisCalendar = this.calendar
    val otherCalendar = date.calendar

    return thisCalendar[Calendar.DAY_OF_YEAR] == otherCalendar[Calendar.DAY_OF_YEAR]
}


/**
 * Seconds and milliseconds come from the receiver, and a lenient Calendar rolls hours such as 25
 * over into the next day.
 */
fun Date.fromHoursMinutes(hours: Int, minutes: Int): Date {
    val calendar = this.calendar

    calendar[Calendar.HOUR_OF_DAY] = hours
    calendar[Calendar.MINUTE] = minutes

    return calendar.time
}

val Date.timestamp: Long
    get() = this.calendar.timeInMillis / 1000

val Date.startOfDayTimestamp
    get() = startOfDay.calendar.timeInMillis / 1000
val Date.startOfDay: Date
    get() {
        val calendar = this.calendar

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        return calendar.time
    }

/**
 * Sets 23:59:59 local time, and timestamp drops the sub-second part.
 */
val Date.endOfDayTimestamp
    get() = endOfDay.timestamp
val Date.endOfDay: Date
    get() {
        val calendar = this.calendar

        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 59

        return calendar.time
    }

val Date.calendar: Calendar
    get() {
        val calendar = Calendar.getInstance()
        calendar.time = this
        return calendar
    }

/**
 * Adds one calendar day, so across a daylight-saving change the gap can be 23 or 25 hours, unlike
 * timestampAddDays.
 */
val Date.nextDay: Date
    get() {
        val from = this.calendar
        from.add(Calendar.DAY_OF_MONTH, 1)
        return Date(from.timeInMillis)
    }

/**
 * The indexed assignment calls Calendar.set(year, month, day, hour, minute, second), where month
 * counts from 0. Milliseconds are kept.
 */
fun Calendar.from(year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int, second: Int): Calendar {
    this[year, monthOfYear, dayOfMonth, hourOfDay, minute] = second
    return this
}

/**
 * Locale.ENGLISH keeps parsing of month and day names the same on every device locale. Text that
 * does not match the pattern throws ParseException.
 */
@Throws(ParseException::class)
fun Calendar.from(string: String?, format: String): Calendar {
    this.time = SimpleDateFormat(format, Locale.ENGLISH).parse(string)
    return this
}

fun Calendar.fullDate(): String = (this.timeInMillis / 1000).timestampToFullDate()
fun Calendar.format(format: String) = (this.timeInMillis / 1000).timestampFormat(format)
/**
 * Reads what fullDate writes: a two-digit year, taken within 80 years before and 20 after now.
 */
fun Calendar.fromFullDate(string: String): Calendar? {
    return try {
        this.from(string, "dd/MM/yy HH:mm:ss")
    } catch (e: Exception) {
        null
    }
}

/**
 * Adds a fixed 86400 seconds per day. The product is computed as an Int, so it holds only while
 * the absolute value of days is under 24855.
 */
fun Long.timestampAddDays(days: Int): Long {
    return this + (days * 24 * 3600)
}
