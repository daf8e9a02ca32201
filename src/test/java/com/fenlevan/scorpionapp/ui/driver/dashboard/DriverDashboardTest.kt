/*
 * Checks the driver dashboard for a driver account. openAs signs in as dan and opens
 * DriverDashboardFragment in the menu. The test waits for the assigned vehicle, the journeys list
 * and the journey duration, then checks the score and count format and the first journey. The
 * vehicle-location control must start VehicleActivity for vehicle 102. Privacy mode goes on
 * through the PrivacyModeActivity prompt and off through a confirmation dialog. Each change must
 * reach both the server's vehicle and the driver kept in Injector's settings.
 */
package com.fenlevan.scorpionapp.ui.driver.dashboard

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.scorpionapp.Driver.openAs
import com.fenlevan.scorpionapp.Driver.startedForResult
import com.fenlevan.scorpionapp.Journeys.returnResult
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.latestDialog
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.vehicle.dialogs.PrivacyModeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DriverDashboardTest : SigninStandInTest() {

    @Test
    fun theDriverSeesScoreVehicleAndJourneysAndTurnsPrivacyModeOnAndOff() {
        val (menu, dashboard) = openAs("dan@acme.example", "dan-pass", DriverDashboardFragment::class.java)
        val view = dashboard.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        val list = view.findViewById<GenericRecyclerView>(R.id.recyclerView)
        // The three values load from the server and may arrive at different times, so one wait
        // covers them together.
        waitFor("the dashboard") { text(R.id.assignedVehicle) == "XY19 ZZZ" && list.items.isNotEmpty() && text(R.id.journeyDuration).isNotEmpty() }
        // Only the form of the score and the journey count is checked: digits only.
        assertTrue(listOf(text(R.id.score), text(R.id.journeyCount)).all { it.matches(Regex("\\d+")) })
        assertEquals("Moorgate, London", (list.items[0] as Journey).startAddress)

        view.findViewById<View>(R.id.vehicleLocation).performClick()
        val location = shadowOf(menu).nextStartedActivity
        // Compares the started class and vehicleId together as one pair. A missing extra would
        // read as 0.
        assertEquals(VehicleActivity::class.java.name to 102, location.component!!.className to location.getIntExtra("vehicleId", 0))

        // Reads the flag on the server's second vehicle, which the test takes to be the driver's
        // assigned vehicle.
        fun privacy() = server.state().getJSONArray("vehicles").getJSONObject(1).getBoolean("privacy_mode_enabled")
        view.findViewById<View>(R.id.privacyMode).performClick()
        // Returns the prompt activity that the tap asked to start, together with its request code.
        val (prompt, request) = startedForResult<PrivacyModeActivity>(menu)
        prompt.findViewById<View>(R.id.accept).performClick()
        // Hands the prompt's result back to the menu under that request code, as the platform
        // would.
        returnResult(menu, request, prompt)
        // Privacy mode must be on both on the server and in the locally saved driver.
        waitFor("privacy mode on") { privacy() && Injector.instance.settings.driver!!.privacyMode == true }

        view.findViewById<View>(R.id.privacyMode).performClick()
        // Turning privacy mode off asks for confirmation first; the positive button confirms.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("privacy mode off") { !privacy() && Injector.instance.settings.driver!!.privacyMode == false }
    }
}
