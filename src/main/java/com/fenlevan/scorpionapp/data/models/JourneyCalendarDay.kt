package com.fenlevan.scorpionapp.data.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * How many journeys were made on one day ("yyyy-MM-dd").
 */
class JourneyCalendarDay {
    /**
     * parsedDate throws when date is null or not in "yyyy-MM-dd" form.
     */
    var date: String? = null
    var count: Int? = null

    /** The day as a local date. */
    val parsedDate: Date
        get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date!!)!!
}
