/*
 * Defines the contract between the vehicle map screen and its presenter: the View offers only
 * drawing, tray and error-display calls, and the Presenter receives map readiness and the activity
 * lifecycle events.
 */
package com.fenlevan.scorpionapp.ui.search.vehicle

import com.google.android.gms.maps.model.LatLng
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker

interface VehicleContract {

    interface View {
        fun initFragments()
        fun showVehicleTrayWithVehicle(vehicle: Vehicle)
        fun drawMarkers(markers: List<VehicleCustomMapMarker>)
        fun clearMarkers()
        fun moveCameraToPosition(position: LatLng)
        fun showNoSubscriptionError()
        fun showNoPositionError()
        fun showPrivacyError()
        fun showOnlyGroupVehiclesMessage(groupName: String)
    }

    interface Presenter {
        fun mapReady()
        fun onResume()
        fun onPause()
        fun onDestroy()
    }
}
