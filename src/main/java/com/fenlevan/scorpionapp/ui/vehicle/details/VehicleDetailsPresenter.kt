/*
 * Holds the chosen vehicle and pushes it to the view: null when the presenter is built, then the
 * repository's result after each choice. A null result keeps the vehicle shown before.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository

class VehicleDetailsPresenter(val view: VehicleDetailsContract.View) : VehicleDetailsContract.Presenter {

    var vehicle: Vehicle? = null

    init {
        view.setVehicle(vehicle)
    }

    override fun chooseVehiclePressed() {
        view.openChooseVehicle()
    }

    override fun vehicleChosen(id: Int) {
        VehicleRepository.getVehicle(id, true, {
            it?.let {
                vehicle = it
                view.setVehicle(vehicle)
            }
        }, null)
    }

}
