/*
 * Loads one vehicle group, sets the view's title to the group's name and shows only the vehicles
 * that the group contains. A tapped item is opened together with the stored group id.
 */
package com.fenlevan.scorpionapp.ui.search.groupvehicles

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository

class GroupVehiclesPresenter(private val view: GroupVehiclesContract.View): GroupVehiclesContract.Presenter
{
    // Stays 0 until setVehicleGroupId runs, and itemSelected passes it on unchanged.
    var groupId: Int = 0

    override fun setVehicleGroupId(id: Int)
    {
        groupId = id

        val vehicleGroup = VehicleGroupRepository.getVehicleGroup(groupId)
        view.setTitle(vehicleGroup!!.name!!)

        VehicleRepository.getVehicles({ vehicles: List<Vehicle> ->
            view.showItems(vehicles.filter { vehicleGroup.contains(it) })
        }, null)
    }

    override fun itemSelected(item: Searchable)
    {
        view.openVehicleScreen(item as Vehicle, groupId)
    }
}
