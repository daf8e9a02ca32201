/*
 * Loads the vehicle to show and keeps the map markers current for it. In driver mode, init fetches
 * the driver's vehicle and then its position once, draws that single marker and focuses it.
 * Otherwise init loads the requested vehicle into the shared vehicle field. Once the map is ready,
 * a PollManager's change callback redraws all vehicles that pass the filters and refocuses that
 * vehicle. The lifecycle methods pause, resume and stop the poll.
 */
package com.fenlevan.scorpionapp.ui.search.vehicle

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.getPosition
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNull
import com.fenlevan.scorpionapp.ui.domain.polling.PollManager
import com.fenlevan.scorpionapp.ui.domain.polling.vehicle.VehiclePoll
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class VehiclePresenter(val view: VehicleContract.View, vehicleId: Int, private val groupId: Int) : VehicleContract.Presenter {

    /**
     * Stays null in driver mode, so the lifecycle calls do nothing there.
     */
    private var pollManager: PollManager? = null
    /**
     * Filled in asynchronously by repository callbacks; if a poll change arrives before that,
     * focusVehicle receives null and does nothing.
     */
    internal var vehicle: Vehicle? = null

    init {
        view.initFragments()

        if (Injector.instance.settings.isDriverMode) {
            DriverRepository.getVehicle({
                this.vehicle = it
                // The position is requested only after the vehicle arrives, and it is copied onto
                // the vehicle together with its timestamp before drawing and focusing. No error
                // callbacks are passed.
                DriverRepository.getVehiclePosition(this.vehicle!!.id, {
                    this.vehicle!!.timestamp = it.timestamp
                    this.vehicle!!.position = it

                    drawMarkers(listOf(this.vehicle!!))
                    focusVehicle(this.vehicle)
                }, null)
            }, null)
        } else {
            pollManager = PollManager(VehiclePoll::class.java, 30)

            // Only stores the vehicle; nothing is drawn until the poll reports a change.
            VehicleRepository.getVehicle(vehicleId, true, { vehicle = it }, null)
        }
    }

    override fun mapReady() {
        if (Injector.instance.settings.isDriverMode) {
            // Driver mode draws once from init and never polls.
            return
        }

        // Redraw and refocus happen only when the poll reports a change; its second callback
        // argument is ignored.
        pollManager?.start { changed, _ ->
            if (changed) {
                reloadVehicles()

                focusVehicle(vehicle)
            }
        }
    }

    override fun onResume() {
        pollManager?.resume()
    }

    override fun onPause() {
        pollManager?.pause()
    }

    override fun onDestroy() {
        pollManager?.stop()
    }

    private fun reloadVehicles() {
        // A vehicle is kept only if it has a position, a valid subscription and privacyMode
        // exactly false, so a null privacyMode also drops it.
        VehicleRepository.getVehicles({ vehicles ->
            var filteredVehicles = vehicles.filter { it.position != null }
                    .filter { it.isSubscriptionValid() }
                    .filter { it.privacyMode == false }

            // For example, with groupId 5, only vehicles whose groups list contains id 5 remain,
            // and a vehicle with a null groups list is dropped. The banner shows an empty name if
            // the group is unknown.
            if (groupId != 0) {
                view.showOnlyGroupVehiclesMessage(VehicleGroupRepository.getVehicleGroup(groupId)?.name ?: "")
                filteredVehicles = filteredVehicles.filter {
                    it.groups?.any { group -> group.id == groupId } ?: false
                }
            }

            drawMarkers(filteredVehicles)
        }, null)
    }

    internal fun drawMarkers(vehicles: List<Vehicle>) {
        // Clearing first makes each redraw replace the old markers instead of adding duplicates.
        view.clearMarkers()

        val markers = vehicles
                .map { VehicleCustomMapMarker(it) }

        view.drawMarkers(markers)
    }

    internal fun focusVehicle(item: Vehicle?) {
        item?.let { focused ->
            doAsync {
                uiThread {
                    if (Injector.instance.settings.isDriverMode) {
                        // A null position skips this error and goes on to moveCameraToPosition.
                        if (focused.position != null && (focused.position as VehiclePosition).isNull) {
                            view.showNoPositionError()
                        } else {
                            view.moveCameraToPosition(focused.getPosition())
                        }
                    } else {
                        // The checks run in order and the first failure chooses the message. For
                        // example, a vehicle with an expired subscription and privacy mode on
                        // shows only the subscription error.
                        if (!focused.isSubscriptionValid()) {
                            view.showNoSubscriptionError()
                        } else if (focused.position != null && (focused.position as VehiclePosition).isNull) {
                            view.showNoPositionError()
                        } else if (focused.privacyMode == true) {
                            view.showPrivacyError()
                        } else {
                            view.moveCameraToPosition(focused.getPosition())
                        }
                    }

                    // The tray is shown for the focused vehicle even when an error was displayed.
                    view.showVehicleTrayWithVehicle(focused)
                }
            }
        }
    }
}
