/*
 * Shows a calendar for picking a date range, with a dot behind today's date while it is not
 * selected. Save hands control to a DateRangePresenter, which reads the selection back through
 * getSelectedDates and answers by calling close. close returns the start and end as the activity
 * result and finishes. The presenter is created in onCreate, before the Save listener can fire.
 */
package com.fenlevan.scorpionapp.ui.journeys.daterange

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.extensions.createIntent
import com.fenlevan.scorpionapp.ui.util.extensions.sameDay
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.util.Date
import kotlinx.android.synthetic.main.journey_date_range.*
import org.jetbrains.anko.internals.AnkoInternals

class DateRangeActivity : BaseActivity(), DateRangeContract.View {

    private lateinit var presenter: DateRangeContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.journey_date_range)
        presenter = DateRangePresenter(this)
        // Range mode lets the user select a span of days rather than a single day.
        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_RANGE
        calendarView.setLeftArrowMask(null)
        calendarView.setRightArrowMask(null)
        calendarView.setTileHeightDp(30)
        calendarView.setTileWidthDp(30)
        // Captured once when the screen is created, so the dot stays on this day even if the
        // screen remains open past midnight.
        val today = Date()
        calendarView.addDecorator(object : DayViewDecorator {
            override fun decorate(view: DayViewFacade) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(this@DateRangeActivity,
                        R.drawable.bg_calendar_dot
                )!!)
            }

            override fun shouldDecorate(day: CalendarDay): Boolean {
                // Today is skipped once it is selected, so the dot does not cover the selection
                // highlight.
                return day.date.sameDay(today) && !calendarView.selectedDates.contains(day)
            }

        })
        // Both listeners re-run shouldDecorate, because its answer depends on the current
        // selection.
        calendarView.setOnRangeSelectedListener { widget, dates ->
            calendarView.invalidateDecorators()
        }
        calendarView.setOnDateChangedListener { widget, date, selected ->
            calendarView.invalidateDecorators()
        }
        save.setOnClickListener {
            presenter.saveRange()
        }
    }

    /**
     * Supplies no CustomToolbar for this screen.
     */
    override fun toolbar(): CustomToolbar? {
        return null
    }


    /**
     * Returns selected dates from calendar view
     * @return List<CalendarDay>
     */
    override fun getSelectedDates(): List<CalendarDay> {
        return calendarView.selectedDates
    }

    /**
     * Returns values back to previous screen
     * @param start Long?
     * @param end Long?
     */
    override fun close(start: Long?, end: Long?) {

        // The intent has no target and only carries the extras. "start" and "end" are both null
        // when the presenter found no range.
        setResult(RESULT_OK, AnkoInternals.createIntent(null, "start" to start, "end" to end))
        finish()
    }
}
