/*
 * Links the group-vehicles screen to its presenter. The presenter takes the group id and list
 * taps, and answers by setting the title, showing items or opening a vehicle.
 */
package com.fenlevan.scorpionapp.ui.search.groupvehicles

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle

interface GroupVehiclesContract
{
    interface View
    {
        fun openVehicleScreen(vehicle: Vehicle, groupId: Int)
        fun showItems(items: List<Searchable>)
        fun setTitle(title: String)
    }

    interface Presenter
    {
        fun itemSelected(item: Searchable)
        fun setVehicleGroupId(id: Int)
    }
}
