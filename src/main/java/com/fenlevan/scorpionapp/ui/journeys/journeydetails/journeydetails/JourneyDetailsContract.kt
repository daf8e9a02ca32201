/*
 * Splits the journey details screen into a view and a presenter. The presenter calls View methods
 * to set up the cards, draw and select markers, and move the camera. The view passes map
 * readiness, map taps and marker taps to the Presenter.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.map.markers.PositionCustomMapMarker

interface JourneyDetailsContract {

    interface View {
        fun initFragments()
        fun drawMarkers(markers: List<PositionCustomMapMarker>)
        fun zoomMap(bounds: LatLngBounds)
        fun showPositionCard(vehiclePosition: VehiclePosition, registration: String)
        fun showJourneyDetailsCard(journey: Journey)
        fun selectMarker(marker: Marker)
        fun deselectMarker(marker: Marker)
        /**
         * zoom is an absolute camera zoom level, not a step.
         */
        fun moveToMarker(marker: Marker, zoom: Float)
        fun getZoomLevel(): Float
    }

    interface Presenter {
        fun mapPressed()
        fun mapReady()
        fun markerPressed(marker: Marker)
    }

}
