package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.Journeys.calendar
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.openJourneys
import com.fenlevan.scorpionapp.Journeys.tapDay
import com.fenlevan.scorpionapp.Journeys.tapRow
import com.fenlevan.scorpionapp.Journeys.waitForRows
import com.fenlevan.scorpionapp.R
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

@RunWith(RobolectricTestRunner::class)
class JourneyDetailsTest : SigninStandInTest() {

    @Test
    fun aRowOpensTheRouteOnTheMapAndAMarkerOpensItsPositionCard() {
        val (menu, journeys) = openJourneys()
        journeys.calendar.tapDay(day(-1))
        journeys.waitForRows(2)
        journeys.tapRow(0)
        var opened: Intent? = null
        waitFor("the journey details") { opened = shadowOf(menu).nextStartedActivity; opened?.component?.className == JourneyDetailsActivity::class.java.name }
        shadowOf(menu.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(JourneyDetailsActivity::class.java, opened).setup()
        // The map is handed over once the location prompt has answered.
        val details = controller.over(runPermissionScreen(controller.get())).get()

        val map = details.supportFragmentManager.findFragmentById(R.id.journeyDetailsMap) as CustomMapFragment
        waitFor("the journey's markers") { map.gMap?.markers?.size == 3 }
        assertEquals(setOf(LatLng(51.5054, -0.0235), LatLng(51.5079, -0.0877), LatLng(51.5033, -0.1196)),
            map.gMap!!.markers.map { it.position }.toSet())

        map.gMap!!.performMarkerClick(map.gMap!!.markers.first { it.position == LatLng(51.5079, -0.0877) })
        val card = details.findViewById<View>(R.id.journey_details_position_card)
        fun text(id: Int) = card.findViewById<TextView>(id).text.toString()
        waitFor("the address") { text(R.id.address).isNotEmpty() }
        assertEquals(listOf("Moorgate, London", "AB12 CDE", "21", "MPH"), listOf(R.id.address, R.id.registration, R.id.speed, R.id.speedUnit).map(::text))
    }
}
