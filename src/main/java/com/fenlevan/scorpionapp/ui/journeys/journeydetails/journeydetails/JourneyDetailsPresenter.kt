/*
 * Parses the journey JSON handed in by the screen and decides what the view shows. At construction
 * it sets up the fragments and shows the journey card. When the map is ready it makes one marker
 * per recorded position and zooms to fit them all. It keeps at most one selected marker: tapping a
 * marker moves the selection and shows that position's card, and tapping the map clears it and
 * shows the journey card again.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyDeserializer
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.map.markers.PositionCustomMapMarker
import org.json.JSONObject

class JourneyDetailsPresenter(private val view: JourneyDetailsContract.View,
                              journeyString: String) : JourneyDetailsContract.Presenter {

    private val journey: Journey
    private var selectedMarker: Marker? = null

    init {
        // Must come before showJourneyDetailsCard, because the view's card fields are assigned
        // here.
        view.initFragments()
        journey = JourneyDeserializer().read(JSONObject(journeyString))
        view.showJourneyDetailsCard(journey)
    }

    override fun markerPressed(marker: Marker) {
        // Relies on drawMarkers having set each tag to its VehiclePosition. Any other tag makes
        // this cast throw.
        val position = marker.tag as VehiclePosition
        // If the journey has no vehicle, an empty registration is shown.
        view.showPositionCard(position, journey.vehicle?.registration ?: "")
        if (selectedMarker != null) {
            view.deselectMarker(selectedMarker!!)
        }
        view.selectMarker(marker)
        selectedMarker = marker
        // Keeps the zoom at 16 or more: at zoom 12 the camera goes to 16, and at 18 it stays at
        // 18.
        val zoom = if (view.getZoomLevel() > 16) view.getZoomLevel() else 16f
        view.moveToMarker(marker, zoom)
    }

    override fun mapPressed() {
        if (selectedMarker != null) {
            view.deselectMarker(selectedMarker!!)
        }
        selectedMarker = null
        view.showJourneyDetailsCard(journey)
    }

    override fun mapReady() {
        val markers = buildMarkersList()
        view.drawMarkers(markers)
        view.zoomMap(getMarkersBounds(markers))
    }

    private fun getMarkersBounds(markers: List<PositionCustomMapMarker>): LatLngBounds {
        val bounds = LatLngBounds.Builder()
        for (marker: PositionCustomMapMarker in markers) {
            bounds.include(LatLng(marker.position.lat, marker.position.lng))
        }
        // The markers always include the start position, so the builder has at least one point.
        return bounds.build()
    }

    private fun buildMarkersList(): List<PositionCustomMapMarker> {
        // positions must be non-null and non-empty, since index 0 is read below.
        val positions = journey.positions!!
        val markers = mutableListOf<PositionCustomMapMarker>()
        (1 until positions.size).forEach { i ->
            val position = positions[i]
            // Index 0 is skipped here and the last index gets END. With 3 positions, index 1
            // becomes POSITION and index 2 becomes END. With only 1 position the loop does
            // nothing.
            val marker = when (i) {
                positions.size - 1 -> {
                    PositionCustomMapMarker(position, PositionCustomMapMarker.PositionCustomMapMarkerType.END)
                }
                else -> {
                    PositionCustomMapMarker(position, PositionCustomMapMarker.PositionCustomMapMarkerType.POSITION)
                }
            }
            markers.add(marker)
        }
        // The START marker is added last, after all the others.
        markers.add(PositionCustomMapMarker(positions[0], PositionCustomMapMarker.PositionCustomMapMarkerType.START))
        return markers
    }
}
