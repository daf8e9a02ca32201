/*
 * Screen for choosing which vehicles an alert applies to: all vehicles, one vehicle, or one
 * vehicle group. It passes the alert JSON from the intent to AssignVehiclesPresenter and forwards
 * checkbox changes, dropdown picks and the save tap to it. The presenter calls back the show
 * methods to set the checkbox and the dropdown. Checkbox indices and
 * AlertAssignedVehiclesType.values() are used interchangeably in both directions, so indices 0, 1
 * and 2 below must match the enum's declaration order.
 */
package com.fenlevan.scorpionapp.ui.geofences.assignVehicles

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.modelextensions.AlertAssignedVehiclesType
import com.fenlevan.scorpionapp.ui.util.extensions.visible
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import kotlinx.android.synthetic.main.geofences_assign_vehicles.*

class AssignVehiclesActivity : BaseActivity(), AssignVehiclesContract.View {

    private lateinit var presenter: AssignVehiclesContract.Presenter
    // Toolbar title; it stays empty until setAlert fills it.
    var name: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geofences_assign_vehicles)
        // The presenter's init calls setAlert on this view right away, so the layout must already
        // be set; a missing "alert" extra throws here.
        presenter = AssignVehiclesPresenter(this, intent.extras!!.getString("alert")!!)
        dropdownButton.setOnItemSelectedListener { presenter.selectedDropDownItem(it) }
        checkbox.setOnValueChangedListener { presenter.selectedOption(AlertAssignedVehiclesType.values()[it]) }
        save.setOnClickListener { presenter.save() }
    }

    // Built from the current name, which is why setAlert reloads the toolbar after changing it.
    override fun toolbar(): CustomToolbar = CustomToolbar(this, name, BackToolbarButton(this))

    override fun setAlert(alert: Alert) {
        name = getString(R.string.geofences_alerts_title, alert.name)
        reloadToolbar()
    }

    override fun showSelectAllVehicles() {
        checkbox.setSelected(0)
        dropdownButton.visible = false
    }

    override fun showSelectOneVehicle(dropDownData: List<Searchable>, selected: String?) {
        checkbox.setSelected(1)
        showDropdown(dropDownData, selected ?: getString(R.string.geofences_alerts_view_vehicles))
    }

    override fun showSelectGroup(dropDownData: List<Searchable>, selected: String?) {
        checkbox.setSelected(2)
        showDropdown(dropDownData, selected ?: getString(R.string.geofences_alerts_view_groups))
    }

    // Throws if the checkbox has no selection.
    override fun getOptionSelected(): AlertAssignedVehiclesType = AlertAssignedVehiclesType.values()[checkbox.selectedIndex!!]

    override fun showSelectVehicleError() =
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.geofences_alert_update_error_select_vehicle))

    override fun showSelectGroupError() =
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.geofences_alert_update_error_select_group))

    override fun showUpdatingError() =
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.geofences_alert_update_error))

    override fun close() = finish()

    // The title only sets the button's text; the presenter tracks the actual selected id.
    private fun showDropdown(items: List<Searchable>, title: String) {
        dropdownButton.visible = true
        dropdownButton.items = items
        dropdownButton.setValue(title)
    }
}
