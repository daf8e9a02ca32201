/*
 * Turns the view's selected days into a start and an end value, each scaled by 1000. The start is
 * taken from the first day and the end from the day after the last. Both are null when fewer than
 * two days are selected.
 */
package com.fenlevan.scorpionapp.ui.journeys.daterange

import com.fenlevan.scorpionapp.ui.util.extensions.endOfDayTimestamp
import com.fenlevan.scorpionapp.ui.util.extensions.nextDay
import com.fenlevan.scorpionapp.ui.util.extensions.startOfDayTimestamp

class DateRangePresenter(private val view: DateRangeContract.View): DateRangeContract.Presenter {
    override fun saveRange() {
        val dates = view.getSelectedDates()
                .map { it.date }
        // A single tapped day or an empty selection counts as no range, and the screen still
        // closes.
        if (dates.size > 1) {
            // Which day counts as start and which as end depends on the order in which
            // getSelectedDates lists the days.
            view.close(
                    start = dates.first().startOfDayTimestamp * 1000,
                    end = dates.last().nextDay.endOfDayTimestamp * 1000
            )
        } else {
            view.close(null, null)
        }
    }
}
