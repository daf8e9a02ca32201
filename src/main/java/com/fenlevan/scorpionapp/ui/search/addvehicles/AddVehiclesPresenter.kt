/*
 * Keeps the latest vehicle selection and turns it into a group creation request. Loading starts in
 * init, with results passed to showVehicles and null as the second argument. createGroup sends the
 * selected vehicle ids, then closes the view on success or shows the error on failure.
 */
package com.fenlevan.scorpionapp.ui.search.addvehicles

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository

class AddVehiclesPresenter(private val view: AddVehiclesContract.View): AddVehiclesContract.Presenter {

    private var vehicles: List<Vehicle>? = null

    init {
        VehicleRepository.getVehicles({
            view.showVehicles(it)
        }, null)
    }

    override fun selectedVehicles(vehicles: List<Vehicle>) {
        this.vehicles = vehicles
        view.showSelected(vehicles.count())
    }

    override fun createGroup(name: String, description: String) {
        // An empty selection still sends a request with no ids; only a never-set selection shows
        // the error without any request.
        this.vehicles?.let {
            VehicleGroupRepository.createGroup(name, description, it.map { it.id }, {
                view.close()
            }) {
                view.showCreateError()
            }
        } ?: kotlin.run {
            view.showCreateError()
        }
    }
}
