/*
 * Parses the alert from a JSON string, loads all vehicles and then all vehicle groups, and only
 * then shows the alert's current assignment type. selectedId is shared state: selectedOption seeds
 * it from the alert, selectedDropDownItem overwrites it from user picks, and save reads it. save
 * validates against the option the view reports, writes the assignment into the alert and sends it
 * through AlertRepository, closing the screen on success.
 */
package com.fenlevan.scorpionapp.ui.geofences.assignVehicles

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.AlertDeserializer
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.domain.AlertRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.AlertAssignedVehiclesType
import com.fenlevan.scorpionapp.ui.domain.modelextensions.assignedVehiclesType
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setAllVehiclesAssigned
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setGroupAssigned
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setOneVehicleAssigned
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf

class AssignVehiclesPresenter(private val view: AssignVehiclesContract.View, alertString: String) : AssignVehiclesContract.Presenter {

    /**
     * Null means no vehicle or group is chosen yet; validate rejects VEHICLE and GROUP saves in
     * that state.
     */
    private var selectedId: Int? = null
    val alert: Alert = AlertDeserializer().read(jsonOf(alertString))
    lateinit var vehicles: List<Vehicle>
    lateinit var groups: List<VehicleGroup>

    init {

        view.setAlert(alert)
        // Groups are fetched inside the vehicles callback so both lateinit lists are set before
        // selectedOption reads them.
        VehicleRepository.getVehicles({
            vehicles = it
            VehicleGroupRepository.getVehicleGroups({ groups ->
                this@AssignVehiclesPresenter.groups = groups
                selectedOption(alert.assignedVehiclesType)
            }, null)
        }, null)
    }

    override fun selectedOption(option: AlertAssignedVehiclesType) {
        when (option) {
            // Looks up the alert's current vehicle; a null result leaves selectedId null and the
            // dropdown shows the default title.
            AlertAssignedVehiclesType.VEHICLE -> VehicleRepository.getVehicle(alert.vehicleId, true, {
                selectedId = it?.id
                view.showSelectOneVehicle(vehicles, it?.searchTitle)
            }, null)
            AlertAssignedVehiclesType.GROUP -> {
                val group = VehicleGroupRepository.getVehicleGroup(alert.groupId)
                selectedId = group?.id
                view.showSelectGroup(groups, group?.searchTitle)
            }
            AlertAssignedVehiclesType.ALL_VEHICLES -> view.showSelectAllVehicles()
        }
    }

    override fun selectedDropDownItem(item: Searchable) {
        // The branch follows the checkbox, so items must be Vehicle under VEHICLE and VehicleGroup
        // under GROUP, or the cast throws.
        selectedId = when (view.getOptionSelected()) {
            AlertAssignedVehiclesType.VEHICLE -> (item as Vehicle).id
            AlertAssignedVehiclesType.GROUP -> (item as VehicleGroup).id
            AlertAssignedVehiclesType.ALL_VEHICLES -> 0
        }
    }

    override fun save() {
        if (!validate(view.getOptionSelected())) return

        when (view.getOptionSelected()) {
            // selectedId is non-null here because validate already returned true for these
            // options.
            AlertAssignedVehiclesType.VEHICLE -> alert.setOneVehicleAssigned(selectedId!!)
            AlertAssignedVehiclesType.GROUP -> alert.setGroupAssigned(selectedId!!)
            AlertAssignedVehiclesType.ALL_VEHICLES -> alert.setAllVehiclesAssigned()
        }

        // The alert is modified in place before the update, so on error it keeps the new
        // assignment in memory.
        AlertRepository.updateAlert(alert,
            onSuccess = { view.close() },
            onError = { view.showUpdatingError() })
    }

    private fun validate(option: AlertAssignedVehiclesType): Boolean {
        when (option) {
            AlertAssignedVehiclesType.VEHICLE -> if (selectedId == null) {
                view.showSelectVehicleError()
                return false
            }
            AlertAssignedVehiclesType.GROUP -> if (selectedId == null) {
                view.showSelectGroupError()
                return false
            }
            AlertAssignedVehiclesType.ALL_VEHICLES -> {
                // ALWAYS VALID
            }
        }
        return true
    }
}
