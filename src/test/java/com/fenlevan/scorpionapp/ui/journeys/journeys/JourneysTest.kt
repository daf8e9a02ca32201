/*
 * Checks the Journeys screen reached through openJourneys. The calendar opens on today's month
 * with today selected. presenter.dayHasJourneys reports which days have journeys, and tapping a
 * day or changing the month reloads. It checks that a month that fails to load ends the loading
 * state with an error message. It also checks that a recycled list row shows only its current
 * journey's driver and vehicle.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.Journeys.calendar
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.list
import com.fenlevan.scorpionapp.Journeys.loading
import com.fenlevan.scorpionapp.Journeys.row
import com.fenlevan.scorpionapp.Journeys.openJourneys
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.Journeys.waitForRows
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.journeys.JourneysViewHolder
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JourneysTest : SigninStandInTest() {

    @Test
    fun theMenuOpensTheMonthWithTodaySelectedAndADayOrMonthChangeReloads() {
        val (_, journeys) = openJourneys()
        assertEquals(CalendarDay.today(), journeys.calendar.selectedDate)
        // Today has no journeys, so the list settles empty.
        assertEquals(0, journeys.waitForRows(0).size)
        assertTrue(journeys.presenter.dayHasJourneys(day(-1)))
        assertFalse(journeys.presenter.dayHasJourneys(day(0)))

        journeys.calendar.tapDay(day(-1))
        assertEquals(listOf(101, 101), journeys.waitForRows(2).map { it.vehicle!!.id })

        journeys.calendar.goToPrevious()
        // Moving to the previous month loads that month's journey days, so the presenter answers
        // for day(-14) once they arrive.
        waitFor("the calendar's journey days") { journeys.presenter.dayHasJourneys(day(-14)) }
    }

    @Test
    fun aMonthThatCannotBeLoadedEndsTheLoadingWithAMessage() {
        val (menu, journeys) = openJourneys()
        settings.setToken("expired")   // the session has lapsed on the server
        journeys.calendar.goToPrevious()
        // This wait allows 5 seconds for the failed load to finish.
        waitFor("the month's failure", 5_000) { !journeys.loading }
        // texts collects the texts on the menu's screen; the journeys error string must be among
        // them.
        assertTrue(menu.getString(R.string.journeys_error) in texts(menu))
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnJourneysDriverAndVehicle() {
        val (_, journeys) = openJourneys()
        journeys.calendar.tapDay(day(-2))
        // The expected vehicle and driver are noted beside the values they stand for.
        val driven = journeys.waitForRows(1).single()   // 102, driven by Dan
        journeys.calendar.tapDay(day(-1))
        val undriven = journeys.waitForRows(2)[0]   // 101, no driver
        val row = journeys.row(0)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        waitFor("the row's vehicle") { text(R.id.registration) == "AB12 CDE" }

        val holder = journeys.list.getChildViewHolder(row) as JourneysViewHolder
        // Setting the holder's item directly makes the row rebind without scrolling.
        holder.item = driven
        assertEquals("", text(R.id.registration))   // not the last journey's vehicle while its own loads
        holder.item = undriven   // before the lookups of the driven journey answer
        var answered = 0
        DriverRepository.getDriver(21, { answered++ }, null)
        // Three answers are counted: the driver lookup and the two vehicle lookups.
        listOf(102, 101).forEach { VehicleRepository.getVehicle(it, false, { answered++ }, null) }
        waitFor("the rows' lookups") { answered == 3 }
        // The name stays blank and the registration is 101's, so nothing from the driven journey's
        // late answers reached the row.
        assertEquals(listOf("", "AB12 CDE"), listOf(text(R.id.name), text(R.id.registration)))
    }
}
