/*
 * Shows a vehicle's g-sense emergency contact number and on/off state, and sends every switch
 * toggle to VehicleRepository.updateGSense with no callbacks.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.modal

import android.content.Context
import android.view.View
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import kotlinx.android.synthetic.main.home_vehicle_tray_modal_g_sense.view.*

class GSenseModalContainer : ModalContainer() {
    override fun getTitle(context: Context) = context.getString(R.string.vehicle_details_g_sense)
    override fun getType() = VehicleTrayModalFragment.ModalType.gsense
    override fun getLayout() = R.layout.home_vehicle_tray_modal_g_sense
    override fun getRootId() = R.id.gSenseContainer
    override fun setVehicle(vehicle: Vehicle, view: View) {
        view.emergencyContact.text = vehicle.gSenseNumber
        view.gSenseSwitch.isChecked = vehicle.gSense == Vehicle.GSense.ACTIVE
        view.gSenseSwitch.setOnCheckedChangeListener { _, isChecked ->
            vehicle.gSense = if (isChecked) Vehicle.GSense.ACTIVE else Vehicle.GSense.INACTIVE
            VehicleRepository.updateGSense(vehicle, null, null)
        }
    }
}
