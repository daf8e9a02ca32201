/*
 * Shows the vehicles passed in the intent in a searchable list and opens VehicleActivity for the
 * one tapped. The "vehicles" extra carries each vehicle as a JSON string, which
 * VehicleDeserializer turns back into a Vehicle.
 */
package com.fenlevan.scorpionapp.ui.home.activemodes

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleDeserializer
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class ActiveModesVehiclesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.search_group_vehicles)

        // The cast is unchecked; a missing extra makes it throw, and each string must be valid
        // JSON or JSONObject throws JSONException.
        val vehicles = (intent.getSerializableExtra("vehicles") as List<String>)
                .map { VehicleDeserializer().read(JSONObject(it)) }

        findViewById<SearchableListView>(R.id.listView).setItems(vehicles, horizontalAnimation = false)
        // The tapped item is cast back to Vehicle and its id passed on as "vehicleId".
        findViewById<SearchableListView>(R.id.listView).setSearchableListItemListener({item, _ ->
            startActivity<VehicleActivity>("vehicleId" to (item as Vehicle).id)
        })
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, getString(R.string.menu_vehicles), BackToolbarButton(this), NotificationsToolbarButton(this))
    }
}
