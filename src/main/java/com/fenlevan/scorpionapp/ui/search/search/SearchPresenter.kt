/*
 * Drives the search screen's view: it hides search when created, switches the visible list and add
 * button when a side is picked, routes clicks to a group or vehicle screen, and reports how many
 * items are shown. refreshLists loads groups first and then vehicles inside the groups' success
 * callback, so setItems runs only once both have loaded. Either failure just clears the loading
 * indicator.
 */
package com.fenlevan.scorpionapp.ui.search.search

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchSide

class SearchPresenter(
    private val view: SearchContract.View
) : SearchContract.Presenter {

    init {
        view.hideSearch()
    }

    /**
     * RIGHT shows the groups list and LEFT the vehicles list. The add button is only touched when
     * the permission check passes, so without it the button's visibility is left as it was.
     */
    override fun sideChanged(side: SearchSide) {
        val addEnabled = Injector.getInstance().settings
            .userHasPermissionFor(115)

        if (addEnabled)
            view.showAddButton(show = side == SearchSide.RIGHT)

        view.showGroupsList(show = side == SearchSide.RIGHT)
        view.showVehiclesList(show = side == SearchSide.LEFT)
    }

    /**
     * Every item that is not a VehicleGroup is treated as a Vehicle.
     */
    override fun itemClicked(item: Searchable) {
        if (item is VehicleGroup)
            view.openGroupVehiclesScreen(vehicleGroup = item)
        else
            view.openVehicleScreen(vehicle = item as Vehicle)
    }

    override fun vehiclesFiltered(filteredVehicles: List<Searchable>) {
        view.showVehiclesShownText(filteredVehicles.size)
    }

    override fun groupsFiltered(filteredGroups: List<Searchable>) {
        view.showGroupsShownText(filteredGroups.size)
    }

    /**
     * Only the vehicles count is updated after loading. The groups count changes only through
     * groupsFiltered.
     */
    override fun refreshLists() {
        view.showLoading(show = true)

        VehicleGroupRepository.getVehicleGroups(success =
            { vehicleGroups ->
                VehicleRepository.getVehicles(success =
                    { vehicles ->
                        view.showLoading(show = false)

                        view.setItems(vehicles, vehicleGroups)
                        view.showVehiclesShownText(vehicles.size)
                    },
                    error =
                    {
                        view.showLoading(show = false)
                    }
                )
            },
            error =
            {
                view.showLoading(show = false)
            }
        )
    }
}
