/*
 * Requests the vehicle list from VehicleRepository as soon as it is constructed and hands the list
 * to the view. Picking a vehicle only closes the view with that vehicle's id.
 */
package com.fenlevan.scorpionapp.ui.journeys.selectvehicle

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository

class SelectVehiclePresenter(private val view: SelectVehicleContract.View) : SelectVehicleContract.Presenter {

    init {
        VehicleRepository.getVehicles({
            view.showVehicles(it)
        }, null)
    }

    override fun selectedVehicle(vehicle: Vehicle) {
        view.close(vehicle.id)
    }

}
