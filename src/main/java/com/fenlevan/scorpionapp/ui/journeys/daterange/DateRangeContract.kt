/*
 * Pairs a presenter that saves the range with a view that supplies selected days and returns the
 * result.
 */
package com.fenlevan.scorpionapp.ui.journeys.daterange

import com.prolificinteractive.materialcalendarview.CalendarDay

interface DateRangeContract {
    interface Presenter {
        fun saveRange()
    }

    interface View {
        fun getSelectedDates(): List<CalendarDay>
        fun close(start: Long?, end: Long?)
    }
}
