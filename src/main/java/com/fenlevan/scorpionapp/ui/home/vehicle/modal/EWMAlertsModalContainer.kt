/*
 * Binds a vehicle's EWM alert state and SMS number into the modal's switch, country picker and
 * number field, and sends user changes through VehicleRepository. setVehicle writes the stored
 * values into the views first and attaches the switch listener last. A toggle is only saved and
 * sent when the picker reports a valid full number. The cancel button asks the repository to
 * cancel and then rebinds the whole view with the vehicle it gets back.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.modal

import android.content.Context
import android.util.Log
import android.view.View
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import kotlinx.android.synthetic.main.home_vehicle_tray_modal_ewm_alerts.view.*

class EWMAlertsModalContainer : ModalContainer() {
    override fun getTitle(context: Context) = context.getString(R.string.vehicle_details_ewm)
    override fun getType() = VehicleTrayModalFragment.ModalType.ewm
    override fun getLayout() = R.layout.home_vehicle_tray_modal_ewm_alerts
    override fun getRootId() = R.id.ewmAlertsContainer
    override fun setVehicle(vehicle: Vehicle, view: View) {
        // Cleared before isChecked is set so that restoring the stored state does not fire a
        // listener from an earlier bind and send an update.
        view.ewmAlertsSwitch.setOnCheckedChangeListener(null)
        view.ewmAlertsSwitch.isChecked = vehicle.eWMEnabled == Vehicle.EWM.ACTIVE
        try {
            // Registering the number field first lets the picker read and validate the number
            // typed there together with the chosen country.
            view.countryPicker.registerCarrierNumberEditText(view.smsNumber)
            // '_' in the stored number stands for '+'
            view.countryPicker.fullNumber = vehicle.eWMSMSNumber?.replace("_", "+") ?: "0"
        } catch (e: Exception) {
            Log.e("Error", "Invalid number")
        }
        // While a command is pending, the notice and cancel button are shown and the switch is
        // hidden; otherwise the reverse.
        view.notAvailable.setVisible(vehicle.isCommandPending())
        view.ewmAlertsSwitch.setVisible(!vehicle.isCommandPending())
        view.cancel.setVisible(vehicle.isCommandPending())

        view.ewmAlertsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            try {
                if (view.countryPicker.isValidFullNumber) {
                    vehicle.eWMSMSNumber = view.countryPicker.fullNumberWithPlus
                    vehicle.eWMEnabled =
                        if (isChecked) Vehicle.EWM.ACTIVE else Vehicle.EWM.INACTIVE
                    // The first callback puts the view into the same pending layout that
                    // isCommandPending produces on the next bind.
                    VehicleRepository.updateEWM(vehicle, {
                        view.notAvailable.setVisible(true)
                        view.ewmAlertsSwitch.setVisible(false)
                        view.cancel.setVisible(true)
                    }, null)
                } else {
                    buttonView.isChecked = !isChecked
                    DropdownToast.show(DropdownToast.ERROR, view.context.getString(R.string.vehicle_details_ewm_error_number))
                }
            } catch (e: Exception) {
                // Any exception from the picker or the update call is shown as the same
                // invalid-number error.
                DropdownToast.show(DropdownToast.ERROR, view.context.getString(R.string.vehicle_details_ewm_error_number))
            }
        }
        view.cancel.setOnClickListener {
            VehicleRepository.cancelEWM(vehicle, {
                // Rebinding with the returned vehicle refreshes the switch state, number and
                // pending visibility.
                setVehicle(it, view)
            }, null)
        }
    }
}
