/*
 * Exercises the vehicle tray fragment through openTray, which returns the hosting activity and the
 * tray's view. The tests check the shown fields and the directions, follow and ping buttons. They
 * also check that late driver or address answers for a vehicle no longer shown do not overwrite
 * the tray, that the bearing is named as a compass point, and that an address the geocoder cannot
 * find leaves the location blank. Tests that change a vehicle's server record put the old value
 * back in finally, so later tests see the record unchanged.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TrayGarage.openTray
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.TrayGarage.vehicle
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.home
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.GeocodingRepository
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VehicleTrayTest : SigninStandInTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Tray action buttons are compound views: the clickable part has id R.id.button inside the
     * view with the given id, so tap clicks that inner view.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).findViewById<View>(R.id.button).performClick()

    @Test
    fun trayShowsTheVehicleAndItsDriverAndGivesDirectionsAndFollow() {
        val (activity, tray) = openTray(102)
        assertEquals("Triumph Tiger 900", tray.text(R.id.name))
        assertEquals("XY19 ZZZ", tray.text(R.id.registration))
        assertEquals("Moorgate, London", tray.text(R.id.location))
        // The driver's name comes from a lookup made after the tray opens, so it is waited for,
        // while the other fields are set at once.
        waitFor("the driver's name") { tray.text(R.id.driver) == "Dan Driver" }
        assertTrue(tray.text(R.id.lastUpdated).isNotEmpty())
        assertTrue(tray.text(R.id.speed).isNotEmpty())

        tray.tap(R.id.directionsButton)
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The geo URI carries the vehicle's lat and lng both as its location and as its q query.
        assertEquals("geo:51.5155,-0.0922?q=51.5155,-0.0922", map.data.toString())

        tray.tap(R.id.followButton)
        // Following stores the vehicle id in the settings' followedVehicleId.
        assertEquals(102, Injector.instance.settings.followedVehicleId)
    }

    @Test
    fun aLateDriverOrAddressOfTheLastVehicleStaysOffTheTraysNextVehicle() {
        val (activity, tray) = openTray(101)
        // The fragment is fetched so setVehicle can be called on it directly, switching vehicles
        // faster than the lookups answer.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.vehicle_tray_fragment) as VehicleTrayFragment
        val driven = VehiclesLocalDataSource.getObject(102)!!.apply { position!!.address = null }   // its address is looked up
        fragment.setVehicle(driven)
        val depot = VehiclesLocalDataSource.getObject(101)!!
        fragment.setVehicle(depot)   // before the lookups of 102 answer
        var answered = 0
        // The test makes the same driver and address requests itself and counts the answers; once
        // both have answered, any late answer for 102 has had its chance to reach the tray before
        // the checks below.
        DriverRepository.getDriver(21, { answered++ }, null)
        GeocodingRepository.getAddress(driven.position!!.lat, driven.position!!.lng, { answered++ }, null)
        waitFor("102's driver and address") { answered == 2 }
        // Vehicle 101 shows no driver, so 102's driver name must not appear.
        assertEquals("", tray.text(R.id.driver))
        assertEquals(depot.position!!.address, tray.text(R.id.location))
    }

    @Test
    fun pingExplainsItselfTheFirstTimeThenRereadsTheVehicle() {
        val (activity, tray) = openTray(101)
        var pinged: Vehicle? = null
        (activity.supportFragmentManager.findFragmentById(R.id.vehicle_tray_fragment) as VehicleTrayFragment)
            .setOnPingRequestedListener { pinged = it }
        // The address is changed on the server before the ping, so the handed-on vehicle proves
        // the vehicle was read anew.
        server.vehicle(101).getJSONObject("latest_position").put("address", "2 New Road, London")

        tray.tap(R.id.pingButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the ping's answer") { pinged != null }
        assertEquals("2 New Road, London", pinged!!.position!!.address)
        // After the answer the button's label is the plain ping string again.
        assertEquals(tray.context.getString(R.string.vehicle_details_ping), tray.findViewById<View>(R.id.pingButton).findViewById<TextView>(R.id.text).text.toString())

        // Resetting the shadow's dialog record means getLatestDialog stays null unless a new
        // dialog is shown.
        ShadowDialog.reset()
        pinged = null
        tray.tap(R.id.pingButton)
        waitFor("the second ping, without the explanation") { pinged != null }
        // The explanation dialog appears only on the first ping.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theHomeTraysHeaderShowsItsOptionsAndAPingMovesOnlyThePingedVehicle() {
        val home = openMenu().get().home
        val search = home.requireView().findViewById<SearchableListView>(R.id.searchList)
        // Scans the search list's adapter for vehicle 101 and gives null until it is listed.
        fun position() = (0 until search.adapter.count).firstOrNull { (search.adapter.getItem(it) as Vehicle).id == 101 }
        waitFor("the vehicles") { home.map != null && position() != null }
        // Following 104 lets the last check show that pinging 101 leaves the followed vehicle's
        // data untouched.
        settings.followedVehicleId = 104
        // Both the latitude and the address change, so the wait below can spot the re-read through
        // the local lat of 101.
        server.vehicle(101).getJSONObject("latest_position").put("lat", 51.52).put("address", "3 Ping Road, London")
        val position = position()!!
        // Clicking 101's row in the search list opens the home tray on it; a null view is enough
        // for performItemClick.
        search.performItemClick(null, position, position.toLong())
        val tray = home.vehicleTray.requireView()
        waitFor("the tray") { !home.vehicleTray.isHidden && tray.text(R.id.registration) == "AB12 CDE" }

        // Clicking the header expands the tray to show its options.
        tray.findViewById<View>(R.id.header).performClick()
        assertTrue(tray.findViewById<View>(R.id.optionsContainer).isShown)
        tray.tap(R.id.pingButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the pinged vehicle, fetched anew, is handed on to the home in the same callback
        waitFor("the ping's answer") { VehiclesLocalDataSource.getObject(101)!!.position!!.lat == 51.52 }
        // 104 keeps its stored address: only the pinged vehicle was re-read.
        assertEquals("Trafalgar Square, London", VehiclesLocalDataSource.getObject(104)!!.position!!.address)
    }

    @Test
    fun aVehicleWithAnExpiredSubscriptionIsNotPinged() {
        // Vehicle 103's subscription has expired, so pinging shows the error toast and never
        // reaches the explanation dialog.
        val (_, tray) = openTray(103)
        tray.tap(R.id.pingButton)
        assertEquals(tray.context.getString(R.string.error_subscription_expired), ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theTrayNamesTheCompassPointNearestTheBearing() {
        val position = server.vehicle(102).getJSONObject("latest_position")
        // With 16 compass points 22.5° apart, NNE spans 11.25° to 33.75°, so a bearing of 20 is
        // named NNE.
        position.put("bearing", 20)
        try {
            assertEquals("NNE", openTray(102).second.text(R.id.direction))
        } finally {
            // Restores the bearing to 90 for the other tests.
            position.put("bearing", 90)
        }
    }

    @Test
    fun aPositionTheGeocoderKnowsNoAddressForLeavesTheLocationBlank() {
        val vehicle = server.vehicle(101)
        val seen = vehicle.getJSONObject("latest_position")
        // A copy made through toString lets the test change lat, lng and address while keeping
        // seen intact for the restore in finally.
        vehicle.put("latest_position", JSONObject(seen.toString()).put("lat", 0).put("lng", 0).put("address", ""))
        try {
            val (_, tray) = openTray(101)
            val until = System.currentTimeMillis() + 2000   // the geocoder's answer
            // The main looper is idled repeatedly for two seconds so that any answer posted to it
            // runs; a blank result gives no condition to wait on.
            while (System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            assertEquals("", tray.text(R.id.location))
        } finally {
            vehicle.put("latest_position", seen)
        }
    }
}
