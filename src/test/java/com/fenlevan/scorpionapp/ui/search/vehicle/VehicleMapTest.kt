/*
 * Signs in as a driver, opens the vehicle screen and checks that its tray and its map both follow
 * that driver's vehicle. The private map() extension fetches the screen's clustered map fragment
 * so the test can read the camera target.
 */
package com.fenlevan.scorpionapp.ui.search.vehicle

import com.fenlevan.scorpionapp.Signin.signIn
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TrayGarage.startScreen
import com.fenlevan.scorpionapp.ui.map.ClusteredCustomMapFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleMapTest : SigninStandInTest() {

    private fun VehicleActivity.map() = supportFragmentManager.findFragmentById(R.id.map) as ClusteredCustomMapFragment

    @Test
    fun aDriverSeesTheirOwnVehicleThroughTheDriverApi() {
        signIn("dan@acme.example", "dan-pass")
        val screen = startScreen(VehicleActivity::class.java).get()
        val tray = screen.supportFragmentManager.findFragmentById(R.id.vehicle_tray_fragment)!!.requireView()
        // The tray fills in only after the driver API answers, so the camera is read once the
        // expected registration has appeared.
        waitFor("the driver's vehicle") { tray.findViewById<TextView>(R.id.registration).text.toString() == "XY19 ZZZ" }
        // The 1e-6 tolerance absorbs floating-point noise in the camera's latitude.
        assertEquals(51.5155, screen.map().gMap!!.cameraPosition.target.latitude, 1e-6)
    }
}
