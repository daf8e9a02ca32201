/*
 * Shows the vehicles of one group as a searchable list and opens a vehicle screen when one is
 * tapped. onCreate creates the presenter and routes list taps to it. The group id from the
 * "vehicleGroupId" extra, defaulting to 0, reaches the presenter only after the toolbar finishes
 * building, because the presenter sets the title straight away. The presenter then sends the
 * filtered vehicles back through showItems.
 */
package com.fenlevan.scorpionapp.ui.search.groupvehicles

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import org.jetbrains.anko.internals.AnkoInternals

class GroupVehiclesActivity : BaseActivity(), GroupVehiclesContract.View
{
    private lateinit var presenter: GroupVehiclesPresenter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_group_vehicles)
        presenter = GroupVehiclesPresenter(this)

        findViewById<SearchableListView>(R.id.listView).setSearchableListItemListener { item, _ -> presenter.itemSelected(item) }
    }

    override fun toolbar() = CustomToolbar(this, getString(R.string.account_title),  BackToolbarButton(this), NotificationsToolbarButton(this)).apply {
        // The group is loaded once the toolbar exists, so its title can be set
        setCustomToolbarFinishedBuilding {
            presenter.setVehicleGroupId(intent.getIntExtra("vehicleGroupId", 0))
        }
    }

    override fun showItems(items: List<Searchable>)
    {
        findViewById<SearchableListView>(R.id.listView).setItems(items, false)
    }

    override fun openVehicleScreen(vehicle: Vehicle, groupId: Int)
    {
        // Starts VehicleActivity with the chosen vehicle's id and the current group id as the
        // "vehicleId" and "groupId" extras.
        AnkoInternals.internalStartActivity(this, VehicleActivity::class.java, arrayOf("vehicleId" to vehicle.id, "groupId" to groupId))
    }

    override fun setTitle(title: String)
    {
        // This runs only from the toolbar-finished callback above, so customToolbar is already set
        // here.
        customToolbar!!.setTitle(title)
    }

}
