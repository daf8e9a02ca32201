package com.fenlevan.scorpionapp.ui.journeys.daterange

import com.fenlevan.scorpionapp.Journeys.calendar
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.openJourneys
import com.fenlevan.scorpionapp.Journeys.pickRange
import com.fenlevan.scorpionapp.Journeys.startStandIn
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.Journeys.waitForRows
import com.fenlevan.stubs.StubServer
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateRangeTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun up() { server = startStandIn() }
        @AfterClass @JvmStatic fun down() { server.stop() }
    }

    @Test
    fun aPickedRangeListsItsJourneysAndASingleDayKeepsTheList() {
        val (menu, journeys) = openJourneys()
        pickRange(menu, journeys, day(-8), day(-5))
        assertEquals(CalendarDay.from(day(-8)), journeys.calendar.selectedDates.first())
        assertEquals(listOf(102), journeys.waitForRows(1).map { it.vehicle!!.id })

        journeys.calendar.tapDay(day(-1))
        journeys.waitForRows(2)
        pickRange(menu, journeys, day(-3))
        assertEquals(listOf(101, 101), journeys.waitForRows(2).map { it.vehicle!!.id })
        assertEquals(CalendarDay.from(day(-1)), journeys.calendar.selectedDate)
    }
}
