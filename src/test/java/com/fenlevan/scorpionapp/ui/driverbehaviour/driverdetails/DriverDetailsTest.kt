/*
 * Checks the driver-details screen opened for vehicle 102. After a fresh install and sign-in, the
 * activity is built with that vehicleId. It first shows the week's journeys. The thirty-days
 * control must then show two journeys with their driver, vehicle, overall score and per-journey
 * scores and chart. A single-day pick must leave the list as it was, and a row's show-journey
 * control must open JourneyDetailsActivity.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import com.fenlevan.scorpionapp.Signin.signIn
import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.scorpionapp.Driver.follow
import com.fenlevan.scorpionapp.Driver.pickDays
import com.fenlevan.scorpionapp.Driver.row
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartView
import com.fenlevan.scorpionapp.ui.util.views.iconbutton.IconButton
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DriverDetailsTest : SigninStandInTest() {

    @Test
    fun aVehicleShowsItsScoresChartAndJourneysAndAJourneyOpensItsDetails() {
        Signin.freshInstall()
        signIn("alice@acme.example", "alice-pass")
        // The screen is started directly with the vehicle id extra, not through the menu.
        val start = Intent(RuntimeEnvironment.getApplication(), DriverDetailsActivity::class.java).putExtra("vehicleId", 102)
        val details = Robolectric.buildActivity(DriverDetailsActivity::class.java, start).setup().get()
        val list = details.findViewById<GenericRecyclerView>(R.id.recyclerView)
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        // The screen opens on the week's journeys, which must not be empty.
        waitFor("the week's journeys") { list.items.isNotEmpty() }
        details.findViewById<View>(R.id.thirtyDays).performClick()
        // Thirty days must give two rows and a journey count of 2; the wait covers both updates.
        waitFor("two journeys") { list.items.size == 2 && text(R.id.journeyCount) == "2" }
        assertEquals(listOf("Dan Driver", "XY19 ZZZ", "89"), listOf(text(R.id.driverName), text(R.id.assignedVehicle), text(R.id.overallScore)))
        // Journey scores in list order; the !! fails if a journey has no score.
        assertEquals(listOf(78, 100), list.items.map { (it as BehaviourVehicleJourney).score!!.toInt() })
        // The y values of the first dataset in the first row's chart.
        assertEquals(listOf(10f, 4f, 2f, 1f, 1f), list.row(0).findViewById<ChartView>(R.id.chartView).dataSets[0].values.map { it.y })

        // Picking only one day in the range picker changes nothing here: the list still has two
        // rows.
        details.findViewById<View>(R.id.selectDateRange).performClick(); pickDays(details, day(-3))
        assertEquals(2, list.items.size)
        // The button's label must show the generic date-range text, not a chosen range.
        assertEquals(details.getString(R.string.driver_behaviour_date_range), details.findViewById<IconButton>(R.id.selectDateRange).textView!!.text.toString())

        list.row(0).findViewById<View>(R.id.showJourney).performClick()
        val journey = follow(details, JourneyDetailsActivity::class.java)
        // The details screen must show the journey's vehicle and a duration of 1:00:00.
        waitFor("the journey's vehicle and time") { texts(journey).containsAll(listOf("XY19 ZZZ", "1:00:00")) }
    }
}
