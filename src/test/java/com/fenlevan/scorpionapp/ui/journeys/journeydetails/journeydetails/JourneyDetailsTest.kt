/*
 * Opens a journey's details screen from the Journeys list and checks its map and position card.
 * openedJourney taps yesterday's first row and captures the intent the list started. openedMap
 * builds the details activity from that intent, passes it through the permission screen, and waits
 * until the journey's three markers are drawn. The second test checks that late answers to lookups
 * land only on the card still shown and do nothing after the screen is destroyed.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.text.Editable
import android.text.TextWatcher
import com.fenlevan.scorpionapp.Journeys.calendar
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.openJourneys
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.Journeys.tapRow
import com.fenlevan.scorpionapp.Journeys.waitForRows
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.ui.domain.GeocodingRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.over
import com.fenlevan.scorpionapp.runPermissionScreen
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class JourneyDetailsTest : SigninStandInTest() {

    /** Opens yesterday's first journey from the Journeys list; returns what the list asked to start. */
    private fun openedJourney(): Intent {
        val (menu, journeys) = openJourneys()
        journeys.calendar.tapDay(day(-1))
        journeys.waitForRows(2)
        journeys.tapRow(0)
        var opened: Intent? = null
        // Started activities are popped until one targets JourneyDetailsActivity; any other
        // intents popped along the way are discarded.
        waitFor("the journey details") { opened = shadowOf(menu).nextStartedActivity; opened?.component?.className == JourneyDetailsActivity::class.java.name }
        // Location permission is granted on the application before the details activity is built
        // from the intent.
        shadowOf(menu.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return opened!!
    }

    /** The opened journey's screen, with its map once the journey's three markers are on it. */
    private fun openedMap(): Triple<ActivityController<JourneyDetailsActivity>, JourneyDetailsActivity, CustomMapFragment> {
        // Building from the captured intent gives the details screen the same extras the list put
        // in.
        val controller = Robolectric.buildActivity(JourneyDetailsActivity::class.java, openedJourney()).setup()
        // The map is handed over once the location prompt has answered.
        val details = controller.over(runPermissionScreen(controller.get())).get()
        val map = details.supportFragmentManager.findFragmentById(R.id.journeyDetailsMap) as CustomMapFragment
        // The map is usable only once all three of the journey's markers are on it.
        waitFor("the journey's markers") { map.gMap?.markers?.size == 3 }
        return Triple(controller, details, map)
    }

    @Test
    fun aRowOpensTheRouteOnTheMapAndAMarkerOpensItsPositionCard() {
        val (_, details, map) = openedMap()
        // The positions are compared as a set, so marker order does not matter.
        assertEquals(setOf(LatLng(51.5054, -0.0235), LatLng(51.5079, -0.0877), LatLng(51.5033, -0.1196)),
            map.gMap!!.markers.map { it.position }.toSet())

        map.gMap!!.performMarkerClick(map.gMap!!.markers.first { it.position == LatLng(51.5079, -0.0877) })
        val card = details.findViewById<View>(R.id.journey_details_position_card)
        fun text(id: Int) = card.findViewById<TextView>(id).text.toString()
        waitFor("the address") { text(R.id.address).isNotEmpty() }
        // The card shows the position's address, the vehicle's registration, and the speed split
        // into value and unit.
        assertEquals(listOf("Moorgate, London", "AB12 CDE", "21", "MPH"), listOf(R.id.address, R.id.registration, R.id.speed, R.id.speedUnit).map(::text))
    }

    @Test
    fun aLateVehicleOrAddressLandsOnlyOnItsOwnCardAndNotAfterTheScreenHasGone() {
        val (controller, details, map) = openedMap()
        // Records every text the address field takes, in order, so a brief wrong address would be
        // seen.
        val shown = mutableListOf<String>()
        details.findViewById<View>(R.id.journey_details_position_card).findViewById<TextView>(R.id.address)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) { shown += s.toString() }
            })
        fun tap(at: LatLng) = map.gMap!!.performMarkerClick(map.gMap!!.markers.first { it.position == at })
        val (moorgate, depot) = listOf(LatLng(51.5079, -0.0877), LatLng(51.5033, -0.1196))
        tap(moorgate)
        tap(depot)   // before the first address answers
        var answered = 0
        // The test repeats both address lookups and counts answers, so it knows the card's own
        // lookups have had time to answer.
        listOf(moorgate, depot).forEach { GeocodingRepository.getAddress(it.latitude, it.longitude, { answered++ }, null) }
        waitFor("the addresses") { answered == 2 }
        // Only the depot's address was ever shown; Moorgate's late answer never reached the card.
        assertEquals(listOf("1 Depot Road, London"), shown.filter { it.isNotEmpty() })

        VehiclesLocalDataSource.invalidateCache(settings)   // the cards read the vehicle anew
        synchronized(server) {   // the stand-in answers the vehicle and the address only once the screen has gone
            tap(moorgate)
            // Clicking the map itself, away from a marker, brings back the journey's card.
            map.gMap!!.mapClickListener!!.onMapClick(moorgate)   // back to the journey's card
            shadowOf(Looper.getMainLooper()).idle()   // what the taps posted, such as the camera's move
            controller.pause().stop().destroy()
        }
        // After the screen is destroyed, the same vehicle and address lookups are repeated; the
        // test passes if their late answers arrive without failing.
        VehicleRepository.getVehicles({ answered++ }, null)
        GeocodingRepository.getAddress(moorgate.latitude, moorgate.longitude, { answered++ }, null)
        waitFor("the last lookups") { answered == 4 }
    }
}
