/*
 * Screen for choosing vehicles for a new group. It reads the group name and description from the
 * launching intent and links a search field to a selectable vehicle list. It passes selections and
 * the create button to AddVehiclesPresenter, which loads vehicles when it is built. The presenter
 * calls back through the View methods to fill the list, update the selected count, show an error,
 * or close with RESULT_OK.
 */
package com.fenlevan.scorpionapp.ui.search.addvehicles

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton

class AddVehiclesActivity : BaseActivity(), AddVehiclesContract.View {

    private lateinit var name: String
    private lateinit var description: String

    lateinit var presenter: AddVehiclesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_add_vehicle)

        // The counter shows zero until the first selection reaches showSelected.
        findViewById<TextView>(R.id.vehiclesSelected).text = resources.getString(R.string.add_vehicles_selected, 0)

        // Both extras are required; the !! operators throw NullPointerException if the extras or
        // either string is missing.
        name = intent.extras!!.getString("name")!!
        description = intent.extras!!.getString("description")!!

        findViewById<SearchableEditText>(R.id.search).setSearchableList(findViewById<SearchableListView>(R.id.listView))

        findViewById<SearchableListView>(R.id.listView).setSearchableListSelectionListener { selectedItems, _ ->
            presenter.selectedVehicles(selectedItems as List<Vehicle>)
        }

        // Building the presenter starts the vehicle load, and its results come back through
        // showVehicles.
        presenter = AddVehiclesPresenter(this)

        findViewById<Button>(R.id.createGroupButton).setOnClickListener {
            presenter.createGroup(name, description)
        }

        findViewById<SearchableEditText>(R.id.search).setAsVehicleSearch()
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(
            this,
            getString(R.string.add_vehicles_title),
            BackToolbarButton(this),
            NotificationsToolbarButton(this)
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()

        this.finish()
    }

    /**
     * Fills the searchable list with the vehicles loaded by the presenter.
     */
    override fun showVehicles(vehicles: List<Vehicle>) {
        findViewById<SearchableListView>(R.id.listView).setItems(vehicles, true)
    }

    override fun showSelected(selected: Int) {
        findViewById<TextView>(R.id.vehiclesSelected).text = resources.getString(R.string.add_vehicles_selected, selected)
    }

    override fun showCreateError() {
        // The error style of the dropdown toast is used.
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.add_vehicles_error))
    }

    /**
     * Sets RESULT_OK so the launching activity can tell a group was created, then closes this
     * screen.
     */
    override fun close() {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }
}
