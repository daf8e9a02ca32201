/*
 * Contract for the add-vehicles screen: the presenter receives selections and the create request,
 * and the view shows vehicles, the selected count and errors, or closes.
 */
package com.fenlevan.scorpionapp.ui.search.addvehicles

import com.fenlevan.scorpionapp.data.models.Vehicle

interface AddVehiclesContract {

    interface Presenter {
        fun selectedVehicles(vehicles: List<Vehicle>)

        fun createGroup(name: String, description: String)
    }

    interface View {
        fun showVehicles(vehicles: List<Vehicle>)

        fun showSelected(selected: Int)

        fun showCreateError()

        fun close()
    }
}
