/*
 * Defines a named, searchable group of vehicles that can be referenced by id.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Searchable

class VehicleGroup : Searchable, IdReferenceable {
    override var id: Int = 0
    var customerId: Long? = 0L
    var name: String? = null
    var description: String? = null
    var vehicles: List<Vehicle>? = null

    override val searchTitle get() = name!!
    /**
     * Membership is read from the vehicle's own groups by id, not from vehicles; a null groups
     * list throws.
     */
    operator fun contains(vehicle: Vehicle) = vehicle.groups!!.any { it.id == this.id }
}
