/*
 * Shows one journey's recorded positions on a map, with a card that switches between the whole
 * journey and a single position, and acts as the view for a presenter. onCreate builds the
 * presenter from the "journey" intent extra, and the presenter at once calls back into
 * initFragments and showJourneyDetailsCard. Once the map fragment reports ready, the presenter
 * draws the markers and zooms, and later map and marker taps are passed to it. The map field can
 * only be used after onMapReady has run.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import android.os.Bundle
import android.os.Handler
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.JourneyDetailsCardFragment
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.JourneyDetailsPositionCardFragment
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.map.markers.PositionCustomMapMarker
import com.fenlevan.scorpionapp.ui.util.extensions.hide
import com.fenlevan.scorpionapp.ui.util.extensions.show
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton

class JourneyDetailsActivity : BaseActivity(), CustomMapFragment.OnMapReadyListener, JourneyDetailsContract.View {

    private lateinit var map: CustomMapFragment
    private lateinit var presenter: JourneyDetailsContract.Presenter
    private lateinit var journeyDetailsCard: JourneyDetailsCardFragment
    private lateinit var journeyDetailsPositionCard: JourneyDetailsPositionCardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.journey_details)
        // The "journey" extra must be present, or !! throws. The layout has to be set before this
        // line because the presenter's init looks up the card fragments straight away.
        presenter = JourneyDetailsPresenter(this, intent.getStringExtra("journey")!!)
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, getString(R.string.journeys_details), BackToolbarButton(this))
    }

    override fun onMapReady(customMapFragment: CustomMapFragment) {
        this.map = customMapFragment
        presenter.mapReady()
        // The presenter reads the VehiclePosition back from the marker tag that drawMarkers sets.
        map.setOnItemClickListener { marker -> presenter.markerPressed(marker as Marker) }
        map.setOnMapClickListener {
            // A tap on empty map resets the camera, and the presenter then clears the selection
            // and shows the journey card again.
            map.resetCamera()
            presenter.mapPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun initFragments() {
        journeyDetailsCard =
            supportFragmentManager.findFragmentById(R.id.journey_details_card) as JourneyDetailsCardFragment
        journeyDetailsPositionCard =
            supportFragmentManager.findFragmentById(R.id.journey_details_position_card) as JourneyDetailsPositionCardFragment
    }

    override fun drawMarkers(markers: List<PositionCustomMapMarker>) {
        for (marker in markers) {
            // If gMap is null no marker is added and the tag step is skipped. The tag holds the
            // position so markerPressed can cast it back.
            val gMarker = map.gMap?.addMarker(marker.getMarkerOptions(this))
            gMarker?.tag = marker.position
        }
    }

    override fun zoomMap(bounds: LatLngBounds) {
        // Handler() uses the current thread's looper, so the zoom runs there 500 ms later rather
        // than inside mapReady.
        Handler().postDelayed({ map.zoomToBounds(bounds) }, 500)
    }

    override fun showPositionCard(vehiclePosition: VehiclePosition, registration: String) {
        // Only one card is visible at a time: showJourneyDetailsCard does the reverse swap.
        journeyDetailsPositionCard.show(this)
        journeyDetailsPositionCard.setPosition(vehiclePosition, registration)
        journeyDetailsCard.hide(this)
    }

    override fun showJourneyDetailsCard(journey: Journey) {
        journeyDetailsCard.setJourney(journey)
        journeyDetailsCard.show(this)
        journeyDetailsPositionCard.hide(this)
    }

    override fun selectMarker(marker: Marker) {
        // Half opacity marks the selected marker, and deselectMarker puts it back to full opacity.
        marker.alpha = 0.5f
    }

    override fun deselectMarker(marker: Marker) {
        marker.alpha = 1f
    }

    override fun moveToMarker(marker: Marker, zoom: Float) {
        // A zero delay still queues the move, so it runs after markerPressed has returned.
        Handler().postDelayed({
            val latLng = marker.position
            map.moveCamera(latLng, zoom)
        }, 0)
    }

    override fun getZoomLevel(): Float {
        // Throws if the Google map is not set yet.
        return map.gMap!!.cameraPosition.zoom
    }
}
