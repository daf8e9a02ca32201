/*
 * Drives the home map screen by turning view events (map ready, marker and map clicks, group and
 * filter choices, search picks, pings, mode notifications) into calls on the view. Most events end
 * in reloadVehicles, which fetches vehicles from VehicleRepository, applies the shared Filter
 * singleton, draws markers, feeds search, updates the mode banner and refocuses the followed
 * vehicle. Shared state is the settings object, a map-ready flag that gates some updates, and a
 * just-opened flag so only the first marker draw zooms to fit. focusVehicle posts its work to the
 * UI thread.
 */
package com.fenlevan.scorpionapp.ui.home.home

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.getPosition
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNull
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSuperUser
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.home.filters.Filter
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomePresenter(val view: HomeContract.View) : HomeContract.Presenter {

    private val settings = Injector.getInstance().settings
    /**
     * Set only by mapReady; vehiclesUpdated and viewReloaded do nothing until then.
     */
    private var isMapReady = false
    /**
     * Cleared by the first drawMarkers call, even when no markers exist, so later reloads leave
     * the camera alone.
     */
    private var justOpened = true
    private fun vehiclesUpdated() {
        if (!isMapReady) {
            return
        }

        view.showLoadingIndicator(false)
        reloadVehicles()
    }

    override fun markerClicked(marker: VehicleCustomMapMarker) {
        val vehicle = marker.vehicle
        focusVehicle(vehicle)
    }

    override fun mapClicked() {
        view.showSearchVehicleList(false)
        view.hideVehicleTray()
        view.hideGroupsSelector()
        view.resetCamera()
    }

    /**
     * The flag is set before reloading so that later vehiclesUpdated and viewReloaded calls go
     * through.
     */
    override fun mapReady() {
        isMapReady = true

        view.showLoadingIndicator(false)

        reloadVehicles()

        view.refreshVehicleGroupsList()
    }


    /**
     * A null group clears the group filter; it is stored on the shared Filter before reloading so
     * the reload uses it.
     */
    override fun groupSelected(group: VehicleGroup?) {
        view.setVehiclesButtonState(group != null)
        view.hideGroupsSelector()

        Filter.instance.vehicleGroup = group
        reloadVehicles()
    }

    override fun viewReloaded() {
        if (!isMapReady) {
            return
        }
        reloadVehicles()
    }

    override fun filterSelected() {
        view.setFiltersButtonState(Filter.instance.isFiltered)
        reloadVehicles()
    }


    override fun searchVehicleSelected(vehicle: Vehicle) {
        view.showSearchVehicleList(false)
        view.unfocusSearch()
        focusVehicle(vehicle)
    }

    override fun pingRequested(vehicle: Vehicle) {
        // On success the view is redrawn and, if a vehicle came back, it is focused; no error
        // handler is passed.
        VehicleRepository.getVehicle(vehicle.id, true,
                {
                    // Copies the pinged vehicle's fresh position onto its cached copy before
                    // redrawing.
                    it?.position = vehicle.position
                    reloadVehicles()
                    it?.run{ focusVehicle(it)}
                }, null)
    }

    override fun countryCode(code: String?) {
        // Without a country code the crash-detection item is hidden.
        code?.run { view.hideCrashDetectionMenuItem(code != "GB") }
            ?: view.hideCrashDetectionMenuItem(true)
    }

    override fun modesUpdatedNotificationReceived() {
        reloadVehicles()
    }

    /**
     * Starts every new screen with no group filter and a loading indicator that mapReady or
     * vehiclesUpdated later hides.
     */
    init {
        view.initFragments()
        view.hideGroupsSelector()
        view.hideVehicleTray()
        Filter.instance.vehicleGroup = null
        view.showLoadingIndicator(true)
        view.hideGroupsButton()
        view.hideFiltersButton()
        // Hidden only when permission 215 is missing and the user is known not to be a super user;
        // with a null user the comparison is false and the item stays visible.
        view.hideDriverBehaviourMenuItem(!settings.userHasPermissionFor(215)
                && settings.user?.isSuperUser == false)
    }

    fun reloadVehicles() {
        VehicleRepository.getVehicles({ vehicles ->

            var filteredVehicles = Filter.instance.filter(vehicles)

            // Markers need a present, non-null position and a valid subscription, while search at
            // the next step gets the unfiltered list.
            filteredVehicles = filteredVehicles.filter { vehicle -> vehicle.position?.isNull == false && vehicle.isSubscriptionValid()
            }
            drawMarkers(filteredVehicles)

            view.setSearchVehicles(vehicles)

            checkActiveModesInVehicles(vehicles)

            // Runs once: the flag is cleared after the first fetch. With three vehicles and no
            // subscriptions the count is 0 and the error shows.
            if (settings.isUserFirstLogin) {
                val vehiclesWithSubscription = vehicles.count { it.vehicleUnit?.subscription != null }
                if (vehiclesWithSubscription==0) {
                    view.showNewUserNoSubsError()
                }
                settings.isUserFirstLogin = false
            }

            // Focus the followed vehicle, if it is among the loaded ones
            val toFocus = vehicles.firstOrNull { it.id == settings.followedVehicleId }
            if (toFocus != null) {
                focusVehicle(toFocus)
            }
        }, null)
    }


    private fun drawMarkers(vehicles: List<Vehicle>) {

        view.clearMarkers()

        val markers = vehicles.filter { it.position != null }.map { vehicle ->
            VehicleCustomMapMarker(vehicle)
        }

        view.drawMarkers(markers)

        if (justOpened) {
            justOpened = false

            // justOpened is already false here, so an empty first load never zooms later.
            if (markers.isEmpty()) return

            val markerBounds = LatLngBounds.Builder()
            markers.forEach { markerBounds.include(LatLng(it.position.latitude, it.position.longitude)) }

            view.zoomToBounds(markerBounds.build())
        }

    }

    fun focusVehicle(vehicle: Vehicle) {
        doAsync {
            uiThread {
                when {
                    // Checks run in order, so an expired vehicle without a position shows the
                    // subscription error; the tray opens in every case.
                    !vehicle.isSubscriptionValid()  -> view.showNoSubscriptionError()
                    vehicle.position?.isNull == true -> view.showNoPositionError()
                    vehicle.privacyMode == true -> view.showPrivacyError()
                    else                            ->  {
                        // Zooms in to at least 16: a current level of 12 becomes 16, while 18
                        // stays 18.
                        val zoomLevel = if (view.zoomLevel>16f) { view.zoomLevel } else { 16f }
                        view.moveCameraToPosition(vehicle.getPosition(), zoomLevel) }
                }
                view.showVehicleTrayWithVehicle(vehicle)
            }
        }
    }


    /**
     * Banner depends on how many vehicles have garage or transport mode: none hides it, one shows
     * a mode banner with an action that clears that mode, more shows a banner that opens the list.
     */
    private fun checkActiveModesInVehicles(vehicles: List<Vehicle>) {
        val vehiclesWithActiveMode = vehicles.filter { vehicle -> vehicle.isGarageModeActive || vehicle.isTransportModeActive }
        when (vehiclesWithActiveMode.size) {
            0    -> view.hideNotificationBanner()
            1    -> {
                val vehicle = vehiclesWithActiveMode.first()

                // A vehicle with both modes gets both show calls, transport last; a missing
                // registration is passed as an empty string.
                if (vehicle.isGarageModeActive) {
                    view.showGarageNotificationBanner(vehicle.registration ?: "") {
                        // On success the banner is hidden and vehicles reloaded so the banner
                        // reflects the new modes.
                        VehicleRepository.updateModes(vehicle, null, "garage", null, null, success = {
                            view.hideNotificationBanner()
                            reloadVehicles()
                        }, error = { view.showGenericError() })
                    }
                }

                if (vehicle.isTransportModeActive) {
                    view.showTransportNotificationBanner(vehicle.registration ?: "") {
                        VehicleRepository.updateModes(vehicle, null, "transport", null, null, success = {
                            view.hideNotificationBanner()
                            reloadVehicles()
                        }, error = { view.showGenericError() })
                    }
                }
            }
            else -> {
                view.showSeveralVehiclesNotificationBanner {
                    view.openVehiclesWithActiveModes(vehiclesWithActiveMode)
                }
            }
        }
    }

}
