/*
 * Defines the calls between the vehicle picker screen and its presenter: data and closing go to
 * the view, and taps go to the presenter.
 */
package com.fenlevan.scorpionapp.ui.journeys.selectvehicle

import com.fenlevan.scorpionapp.data.models.Vehicle

interface SelectVehicleContract {

    interface View {
        fun showVehicles(vehicles: List<Vehicle>)
        fun close(vehicleId: Int)
    }

    interface Presenter {
        fun selectedVehicle(vehicle: Vehicle)
    }
}
