package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.Journeys.calendar
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.openJourneys
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.Journeys.waitForRows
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
        assertEquals(0, journeys.waitForRows(0).size)
        assertTrue(journeys.presenter.dayHasJourneys(day(-1)))
        assertFalse(journeys.presenter.dayHasJourneys(day(0)))

        journeys.calendar.tapDay(day(-1))
        assertEquals(listOf(101, 101), journeys.waitForRows(2).map { it.vehicle!!.id })

        journeys.calendar.goToPrevious()
        waitFor("the calendar's journey days") { journeys.presenter.dayHasJourneys(day(-14)) }
    }
}
