/*
 * Holds one weekday's alert window, which by default runs from the current date's start of day to
 * its end of day.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import com.fenlevan.scorpionapp.ui.util.extensions.endOfDay
import com.fenlevan.scorpionapp.ui.util.extensions.startOfDay
import java.util.Date

data class Day(
    val startDate: Date = Date().startOfDay,
    val endDate: Date = Date().endOfDay,
    val weekDay: String
)
