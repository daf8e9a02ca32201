/*
 * Defines the view and presenter roles for the vehicle details screen, where a null vehicle asks
 * the view to clear itself.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import com.fenlevan.scorpionapp.data.models.Vehicle

interface VehicleDetailsContract {
    interface View {
        fun openChooseVehicle()
        fun setVehicle(vehicle: Vehicle?)
    }

    interface Presenter {
        fun chooseVehiclePressed()
        fun vehicleChosen(id: Int)
    }
}
