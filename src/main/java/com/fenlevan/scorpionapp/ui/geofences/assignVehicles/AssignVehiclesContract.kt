/*
 * MVP contract for the alert vehicle assignment screen: the presenter pushes state into View
 * through the show methods, and View reports user actions through Presenter.
 */
package com.fenlevan.scorpionapp.ui.geofences.assignVehicles

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.domain.modelextensions.AlertAssignedVehiclesType

interface AssignVehiclesContract {

    interface View {

        fun setAlert(alert: Alert)

        fun showSelectAllVehicles()

        fun showSelectOneVehicle(dropDownData: List<Searchable>, selected: String?)

        fun showSelectGroup(dropDownData: List<Searchable>, selected: String?)

        /**
         * Read by the presenter on dropdown picks and on save, so the view's checkbox, not
         * presenter state, decides the assignment type.
         */
        fun getOptionSelected(): AlertAssignedVehiclesType

        // ERRORS
        fun showSelectVehicleError()

        fun showSelectGroupError()

        fun showUpdatingError()

        // NAVIGATION
        fun close()
    }

    interface Presenter {

        fun selectedOption(option: AlertAssignedVehiclesType)

        fun selectedDropDownItem(item: Searchable)

        fun save()
    }
}
