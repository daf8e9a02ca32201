/*
 * Shows a searchable list of vehicles and returns the one the user picks to the screen that
 * started it. The presenter starts loading vehicles when it is constructed and pushes them back
 * through showVehicles. A tap on an item goes to the presenter, which calls close; close sets
 * RESULT_OK with the vehicle id under SELECTED_VEHICLE_KEY and then finishes.
 */
package com.fenlevan.scorpionapp.ui.journeys.selectvehicle

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.extensions.createIntent
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import kotlinx.android.synthetic.main.journey_select_vehicle.*

class SelectVehicleActivity : BaseActivity(), SelectVehicleContract.View {

    companion object {
        /**
         * Extra key under which close puts the chosen vehicle's id, so callers read the result
         * Intent with this key.
         */
        const val SELECTED_VEHICLE_KEY = "selected_vehicle_id"
    }

    override fun toolbar(): CustomToolbar? =
            CustomToolbar(this, getString(R.string.select_vehicle_title), BackToolbarButton(this), NotificationsToolbarButton(this))

    lateinit var presenter: SelectVehiclePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.journey_select_vehicle)

        search.setSearchableList(listView)
        // The listener reads presenter only when an item is tapped, so assigning presenter later
        // in onCreate is fine; the cast expects every list item to be a Vehicle.
        listView.setSearchableListItemListener { item, _ ->
            presenter.selectedVehicle(item as Vehicle)
        }
        search.setAsVehicleSearch()

        // Created last because its constructor starts the vehicle fetch, whose callback writes
        // into listView, which must already be inflated and wired to search.
        presenter = SelectVehiclePresenter(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun showVehicles(vehicles: List<Vehicle>) {
        listView.setItems(vehicles, false)
    }

    override fun close(vehicleId: Int) {
        // The id travels back through setResult, so only a caller that started this screen for a
        // result receives it.
        setResult(RESULT_OK, createIntent(SELECTED_VEHICLE_KEY to vehicleId))
        finish()
    }

}
