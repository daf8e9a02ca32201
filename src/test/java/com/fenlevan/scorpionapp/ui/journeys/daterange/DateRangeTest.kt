/*
 * Checks the Journeys calendar's date ranges: picking a range lists the journeys inside it and
 * selects its first day. A later pick of a single day leaves the list and selection made by
 * tapping a day in place.
 */
package com.fenlevan.scorpionapp.ui.journeys.daterange

import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.Journeys.calendar
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.openJourneys
import com.fenlevan.scorpionapp.Journeys.pickRange
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.Journeys.waitForRows
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateRangeTest : SigninStandInTest() {

    @Test
    fun aPickedRangeListsItsJourneysAndASingleDayKeepsTheList() {
        val (menu, journeys) = openJourneys()
        pickRange(menu, journeys, day(-8), day(-5))
        assertEquals(CalendarDay.from(day(-8)), journeys.calendar.selectedDates.first())
        // Only one journey, vehicle 102's, falls between the range's two days.
        assertEquals(listOf(102), journeys.waitForRows(1).map { it.vehicle!!.id })

        journeys.calendar.tapDay(day(-1))
        journeys.waitForRows(2)
        // A pick with only one day is not a range, so the two journeys of the tapped day stay
        // listed.
        pickRange(menu, journeys, day(-3))
        assertEquals(listOf(101, 101), journeys.waitForRows(2).map { it.vehicle!!.id })
        assertEquals(CalendarDay.from(day(-1)), journeys.calendar.selectedDate)
    }
}
