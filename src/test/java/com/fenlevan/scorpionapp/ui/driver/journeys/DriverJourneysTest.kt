/*
 * Checks the driver's journeys screen, which lists journeys for a day or a range picked on a
 * calendar. The first test walks through several selections in order: today with no journeys, then
 * a day two days back, then an eight-day range, then a single-day pick. After that, the first row
 * must open JourneyDetailsActivity. The second test taps a day and leaves for home at once. The
 * late load must then find the fragment's view gone without ending the app.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.view.View
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.scorpionapp.Driver.openAs
import com.fenlevan.scorpionapp.Driver.follow
import com.fenlevan.scorpionapp.Driver.pickDays
import com.fenlevan.scorpionapp.Driver.row
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.tapMenu
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverJourneysTest : SigninStandInTest() {

    @Test
    fun aDayOrRangeListsTheDriversJourneysAndOneOpensItsDetails() {
        val (menu, journeys) = openAs("dan@acme.example", "dan-pass", DriverJourneysFragment::class.java)
        val view = journeys.requireView()
        val calendar = view.findViewById<MaterialCalendarView>(R.id.calendarView)
        val list = view.findViewById<GenericRecyclerView>(R.id.recyclerView)
        // The start addresses of the listed journeys, in list order.
        fun starts() = list.items.map { (it as Journey).startAddress }
        // Opening the screen selects today, which has no journeys, so the empty text shows.
        waitFor("today selected, without journeys") { calendar.selectedDate == CalendarDay.from(day(0)) && view.findViewById<View>(R.id.noJourneysText).visibility == View.VISIBLE }
        // Two days back holds a single journey.
        calendar.tapDay(day(-2)); waitFor("that day's journey") { starts() == listOf("Moorgate, London") }

        // The range from eight days back to yesterday lists two journeys in this order.
        view.findViewById<View>(R.id.selectRangeButton).performClick(); pickDays(menu, day(-8), day(-1))
        waitFor("the range's journeys") { starts() == listOf("Moorgate, London", "Brighton Seafront") }
        // Opening the range picker again and picking only one day leaves the earlier range
        // selected: its first date is still eight days back.
        view.findViewById<View>(R.id.selectRangeButton).performClick(); pickDays(menu, day(-3))
        assertEquals(CalendarDay.from(day(-8)), calendar.selectedDates.first())

        // Row 0 is the Moorgate journey.
        list.row(0).performClick()
        val journey = follow(menu, JourneyDetailsActivity::class.java)
        // The details screen loads asynchronously; it must show the journey's vehicle and a
        // duration of 1:00:00.
        waitFor("the journey's vehicle and time") { texts(journey).containsAll(listOf("XY19 ZZZ", "1:00:00")) }
    }

    @Test
    fun goingHomeWhileADaysJourneysLoadLeavesTheAppRunning() {
        val (menu, journeys) = openAs("dan@acme.example", "dan-pass", DriverJourneysFragment::class.java)
        val view = journeys.requireView()
        val calendar = view.findViewById<MaterialCalendarView>(R.id.calendarView)
        waitFor("today selected, without journeys") { calendar.selectedDate == CalendarDay.from(day(0)) && view.findViewById<View>(R.id.noJourneysText).visibility == View.VISIBLE }
        // Starts a day's load and leaves straight away, before it can finish.
        calendar.tapDay(day(-2))
        menu.tapMenu(R.string.menu_home)
        // Gives the pending load time to complete after the fragment is gone. The test passes only
        // if nothing throws.
        CrashGeo.settle(1000)
        // A null view shows the journeys fragment's view was destroyed by the switch to home.
        assertNull(journeys.view)
    }
}
