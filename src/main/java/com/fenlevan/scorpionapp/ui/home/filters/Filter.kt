/*
 * Holds one shared set of vehicle list filters: four status switches that all start on, and an
 * optional vehicle group. Callers set the switches with setBooleans or assign vehicleGroup, then
 * pass a list to filter, which keeps only the vehicles that pass every active check. The single
 * instance lives in the companion object, so every screen that uses it reads and writes the same
 * state.
 */
package com.fenlevan.scorpionapp.ui.home.filters

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.data.models.VehiclePosition

class Filter private constructor() {
    var moving = true
    var ignition = true
    var parked = true
    var idle = true
    var vehicleGroup : VehicleGroup? = null

    fun setBooleans(moving: Boolean, idle: Boolean, ignition: Boolean, parked: Boolean) {
        this.moving = moving
        this.idle = idle
        this.ignition = ignition
        this.parked = parked
    }

    /**
     * True when at least one status switch is off. A set vehicleGroup alone leaves this false.
     */
    val isFiltered
        get() = !moving || !idle || !ignition || !parked

    fun filter(vehicles: List<Vehicle>): List<Vehicle> {
        var vehicles = vehicles
        // When no switch is off and no group is set, the per-vehicle check is skipped and the
        // input list is returned as is.
        if (isFiltered || vehicleGroup != null) {
            vehicles = vehicles.filter {vehicle -> filtersVehicle(vehicle) }
        }
        return vehicles
    }

    // Returns true when the vehicle passes the status and group filters
    private fun filtersVehicle(vehicle: Vehicle): Boolean {
        // A vehicle with no position gives a null status, which matches none of the four checks,
        // so it is kept by status and only the group check can drop it.
        val vehicleStatus = vehicle.position?.getStatus()

        if (!moving && vehicleStatus == VehiclePosition.VehicleStatus.MOVING) return false
        if (!idle && vehicleStatus == VehiclePosition.VehicleStatus.IDLE) return false
        if (!ignition && vehicleStatus == VehiclePosition.VehicleStatus.IGNITION) return false
        if (!parked && vehicleStatus == VehiclePosition.VehicleStatus.PARKED) return false
        if (vehicleGroup != null && !vehicleGroup!!.contains(vehicle)) return false

        return true
    }

    companion object {
        val instance: Filter = Filter()
    }

    override fun toString(): String {
        return "Moving: $moving idle: $idle ignition: $ignition parked: $parked vehicle group $vehicleGroup"
    }
}
