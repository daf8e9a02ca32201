package com.fenlevan.scorpionapp.ui.geofences.createAlert

import com.fenlevan.scorpionapp.ui.util.extensions.getEndOfDay
import com.fenlevan.scorpionapp.ui.util.extensions.getStartOfDay
import java.util.Date

/**
 * Defaults cover today from its start to its end, taken when the instance is created.
 */
data class Day(
    val startDate: Date = Date().getStartOfDay(),
    val endDate: Date = Date().getEndOfDay(),
    val weekDay: String
)
