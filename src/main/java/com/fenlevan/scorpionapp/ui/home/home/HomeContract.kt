/*
 * Defines both sides of the home screen. The Presenter takes in user and system events, such as
 * the map being ready, a marker or the map being clicked, a group, filter or search result being
 * picked, or a ping request. The presenter answers by calling View methods that clear and draw
 * markers, move, reset or fit the camera, show errors, banners and the loading state, and set
 * buttons, menu items and search lists. Only signatures are given here, so the order of calls is
 * left to the implementations.
 */
package com.fenlevan.scorpionapp.ui.home.home

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker

interface HomeContract {
    interface Presenter
    {
        fun countryCode(code: String?)

        fun mapReady()

        fun markerClicked(marker: VehicleCustomMapMarker)

        fun viewReloaded()

        fun mapClicked()

        fun modesUpdatedNotificationReceived()

        // Takes a nullable group, the same type the group selector fragment's listener passes on.
        fun groupSelected(option: VehicleGroup?)

        fun filterSelected()

        fun searchVehicleSelected(vehicle: Vehicle)

        fun pingRequested(vehicle: Vehicle)
    }

    interface View
    {
        fun showNoSubscriptionError()

        fun showNewUserNoSubsError()

        fun showVehiclesError()

        fun showPrivacyError()

        fun showGenericError()

        fun showNoPositionError()

        // Current map zoom, which the presenter can read and hand back to moveCameraToPosition.
        val zoomLevel: Float

        fun moveCameraToPosition(latLng: LatLng, zoomLevel: Float)

        fun clearMarkers()

        fun drawMarkers(markers: List<VehicleCustomMapMarker>)

        fun resetCamera()

        fun zoomToBounds(bounds: LatLngBounds)

        fun hideVehicleTray()

        fun showLoadingIndicator(show: Boolean)

        fun initFragments()

        fun logout()

        fun openVehiclesWithActiveModes(vehicles: List<Vehicle>)

        fun setFiltersButtonState(active: Boolean)

        fun setVehiclesButtonState(active: Boolean)

        // The count is passed as a String, so the presenter does any formatting before the call.
        fun sendUnreadBroadcast(messageCount: String)

        fun showTransportNotificationBanner(registration: String, onClick: () -> Unit)

        fun showGarageNotificationBanner(registration: String, onClick: () -> Unit)

        fun showSeveralVehiclesNotificationBanner(onClick: () -> Unit)

        fun hideNotificationBanner()

        fun hideDriverBehaviourMenuItem(hidden: Boolean)

        fun hideCrashDetectionMenuItem(hidden: Boolean)

        fun hideFiltersButton()

        fun unfocusSearch()

        fun setSearchVehicles(vehicles: List<Searchable>)

        fun showVehicleTrayWithVehicle(vehicle: Vehicle)

        fun hideGroupsSelector()

        fun hideGroupsButton()

        fun refreshVehicleGroupsList()

        fun showSearchVehicleList(show: Boolean)
    }
}
