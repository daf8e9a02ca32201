/*
 * Drives the screen that toggles privacy, garage and transport modes for one chosen vehicle. The
 * checkboxes stay disabled until vehicleChosen loads a vehicle and stores it. Each switch change
 * shows loading and sends a repository request. The success handler stores the returned vehicle
 * and syncs the switches to it. The error handler syncs them to the last known vehicle, so a
 * rejected toggle flips back. Turning privacy on first goes through a confirmation pop-up.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesContract
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import com.fenlevan.scorpionapp.ui.util.extensions.timestampAddDays
import java.util.Date

class VehicleModesPresenter(
    private val view: VehicleModesContract.View
) :
    VehicleModesContract.Presenter {

    private var vehicle: Vehicle? = null

    /**
     * Replaces the stored vehicle with the one from the response, so the switches show the state
     * the request returned.
     */
    private val responseHandler: (Vehicle) -> Unit = {
        view.hideLoading()
        vehicle = it
        updateSwitches()
    }

    /**
     * Leaves the vehicle unchanged, so updateSwitches puts the switches back to their earlier
     * state.
     */
    private val responseErrorHandler: (APIError) -> Unit = {
        view.hideLoading()
        updateSwitches()
    }

    init {
        view.enableCheckboxes(false)
    }

    override fun chooseVehiclePressed() {
        view.openChooseVehicle()
    }

    override fun vehicleChosen(id: Int) {
        // A null vehicle leaves the screen as it is, and errors are not handled here.
        VehicleRepository.getVehicle(id, true,
            { vehicle ->
                vehicle?.let {
                    this.vehicle = it
                    view.enableCheckboxes(true)
                    view.setVehicleLabel(it.searchTitle)
                    updateSwitches()
                }
            }, null)
    }

    /**
     * Declining unchecks the switch that the user had already turned on, and no request is sent.
     */
    override fun privacyModePopUpResult(accepted: Boolean) {
        if (accepted)
            updatePrivacyMode(true)
        else view.setPrivacyChecked(false)
    }

    override fun privacyValueChanged(activated: Boolean) {
        // Changes made before a vehicle is chosen are ignored.
        vehicle ?: return
        if (activated) {
            view.openPrivacyModePopUp()
        } else {
            updatePrivacyMode(false)
        }
    }

    /**
     * Turning either mode off deactivates all modes, not just that one.
     */
    override fun garageModeValueChanged(activated: Boolean) {
        if (activated) enable(ModesContract.Mode.garage)
        else disableAll()
    }

    override fun transportModeValueChanged(activated: Boolean) {
        if (activated) enable(ModesContract.Mode.transport)
        else disableAll()
    }

    private fun updatePrivacyMode(enable: Boolean) {
        // This is set on the stored vehicle before sending, because that same object is handed to
        // the repository; a failed request puts the previous value back.
        val sent = vehicle!!
        val previous = sent.privacyMode
        sent.privacyMode = enable
        view.showLoading()
        VehicleRepository.updatePrivacyMode(
            sent,
            success = responseHandler,
            error = { sent.privacyMode = previous; responseErrorHandler(it) }
        )
    }

    private fun enable(mode: ModesContract.Mode) {
        vehicle ?: return
        val now = Date().timestamp
        // The chosen mode is sent with a window that runs from now to 3650 days later, about ten
        // years.
        val afterSomeDays = now.timestampAddDays(3650)
        val modeName = mode.toString()
        val otherModeName = mode.theOther().toString()

        view.showLoading()

        VehicleRepository.updateModes(vehicle!!, modeName, otherModeName, now, afterSomeDays,
            success = responseHandler,
            error = responseErrorHandler
        )
    }

    private fun disableAll() {
        vehicle ?: return

        view.showLoading()
        VehicleRepository.deactivateModes(vehicle!!, responseHandler, responseErrorHandler)
    }

    private fun updateSwitches() {
        // Comparing with true makes a missing vehicle count as unchecked.
        view.setPrivacyChecked(vehicle?.privacyMode == true)
        view.setGarageModeChecked(vehicle?.isGarageModeActive == true)
        view.setTransportModeChecked(vehicle?.isTransportModeActive == true)
    }
}
