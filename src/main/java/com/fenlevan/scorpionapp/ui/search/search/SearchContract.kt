/*
 * Defines the two halves of the search screen's presenter–view split. The view forwards list
 * clicks, filtered query results and tab changes to the presenter. The presenter answers through
 * View methods that switch the search bar, show lists and counts, and open detail screens.
 */
package com.fenlevan.scorpionapp.ui.search.search

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchSide

interface SearchContract {
    interface Presenter {
        fun refreshLists()

        /**
         * Receives the items a list's query left visible, one method per list so the presenter
         * knows which list filtered.
         */
        fun vehiclesFiltered(filteredVehicles: List<Searchable>)
        fun groupsFiltered(filteredGroups: List<Searchable>)

        fun itemClicked(item: Searchable)

        fun sideChanged(side: SearchSide)
    }

    interface View {
        fun showSimpleSearch()
        fun showTwoTabSearch()

        fun showVehiclesList(show: Boolean)
        fun showGroupsList(show: Boolean)
        fun showAddButton(show: Boolean)

        /**
         * Both lists are replaced in a single call.
         */
        fun setItems(vehicles: List<Searchable>, groups: List<Searchable>)

        fun showGroupsShownText(groups: Int)
        fun showVehiclesShownText(vehicles: Int)

        fun openVehicleScreen(vehicle: Vehicle)
        fun openGroupVehiclesScreen(vehicleGroup: VehicleGroup)

        fun showSide(side: SearchSide)
        fun hideSearch()
        fun showLoading(show: Boolean)
    }
}
