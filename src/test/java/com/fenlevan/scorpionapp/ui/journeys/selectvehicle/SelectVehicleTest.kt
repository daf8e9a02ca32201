/*
 * Checks the Journeys vehicle filter. The filter button starts SelectVehicleActivity for a result,
 * and the picked vehicle narrows the listed journeys. The button's label changes to the vehicle's
 * registration, and tapping its icon clears the filter, restores all rows and the default label.
 */
package com.fenlevan.scorpionapp.ui.journeys.selectvehicle

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.openJourneys
import com.fenlevan.scorpionapp.Journeys.pickRange
import com.fenlevan.scorpionapp.Journeys.returnResult
import com.fenlevan.scorpionapp.Driver.startedForResult
import com.fenlevan.scorpionapp.Journeys.waitForRows
import com.fenlevan.scorpionapp.ui.util.views.iconbutton.IconButton
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectVehicleTest : SigninStandInTest() {

    @Test
    fun thePickedVehicleFiltersTheListAndClearingShowsAllAgain() {
        val (menu, journeys) = openJourneys()
        pickRange(menu, journeys, day(-8), day(-1))
        assertEquals(listOf(101, 101, 102, 102), journeys.waitForRows(4).map { it.vehicle!!.id })
        val filter = journeys.requireView().findViewById<IconButton>(R.id.filterButton)

        filter.performClick()
        // startedForResult gives the picker activity and the request code the menu used, which
        // returnResult needs to send the answer back.
        val (picker, request) = startedForResult<SelectVehicleActivity>(menu)
        val vehicles = picker.findViewById<SearchableListView>(R.id.listView)
        waitFor("the vehicles") { vehicles.adapter.count == 4 }
        // The row is found by vehicle id, so the test does not depend on the list's order.
        val position = (0 until 4).first { (vehicles.adapter.getItem(it) as Vehicle).id == 102 }
        vehicles.performItemClick(null, position, position.toLong())
        returnResult(menu, request, picker)
        assertEquals(listOf(102, 102), journeys.waitForRows(2).map { it.vehicle!!.id })
        // The label changes after the vehicle's details are loaded, so it is waited for.
        waitFor("the picked vehicle") { filter.textView!!.text.toString() == "XY19 ZZZ" }

        // Tapping the icon, not the whole button, clears the filter.
        filter.icon!!.performClick()
        assertEquals(4, journeys.waitForRows(4).size)
        assertEquals(menu.getString(R.string.journeys_filter), filter.textView!!.text.toString())
    }
}
