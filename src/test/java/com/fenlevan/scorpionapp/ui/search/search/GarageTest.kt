/*
 * Tests the garage page reached from the menu. openGarage signs in, starts MenuActivity and clicks
 * the garage item. It then finds the single SearchFragment among the menu's fragment items and
 * returns the menu with that fragment's view once the view exists. The tests check the vehicle
 * list, the count line and the hidden search and group views. They also check the intent a row
 * click starts, and that a vehicle whose unit record lacks a field is still listed.
 */
package com.fenlevan.scorpionapp.ui.search.search

import com.fenlevan.scorpionapp.Signin.signIn
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TrayGarage.startScreen
import com.fenlevan.scorpionapp.TrayGarage.vehicle
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GarageTest : SigninStandInTest() {

    private fun openGarage(): Pair<MenuActivity, View> {
        signIn("alice@acme.example", "alice-pass")
        val menu = startScreen(MenuActivity::class.java).get()
        menu.getItemView(R.string.menu_garage)!!.performClick()
        // single fails unless exactly one menu item holds a SearchFragment.
        val fragment = menu.items.filterIsInstance<FragmentMenuItem>().map { it.fragment }.filterIsInstance<SearchFragment>().single()
        // The fragment's view is created after the click, so it is waited for before requireView
        // is called.
        waitFor("the garage page") { fragment.view != null }
        return menu to fragment.requireView()
    }

    @Test
    fun theMenusGarageListsTheVehiclesWithTheirCountAndARowOpensTheVehicle() {
        val (menu, garage) = openGarage()
        val list = garage.findViewById<SearchableListView>(R.id.vehiclesListView)
        waitFor("the garage list") { list.adapter.count == 4 }

        // The count line is the number of vehicles followed by the app's label string, here 4 and
        // the label.
        assertEquals("4 " + menu.getString(R.string.search_motorcycles_shown), garage.findViewById<TextView>(R.id.itemsShown).text.toString())
        // The single-search tab, the title and the group list are all hidden on this page.
        assertEquals(View.GONE, garage.findViewById<View>(R.id.searchSingleTab).visibility)
        assertEquals(View.GONE, garage.findViewById<View>(R.id.searchTitle).visibility)
        assertEquals(View.GONE, garage.findViewById<View>(R.id.groupsListView).visibility)

        // Position 1 is the second vehicle, id 102, which must be passed as the vehicleId extra.
        shadowOf(list).performItemClick(1)
        val opened = shadowOf(menu).nextStartedActivity
        assertEquals(VehicleActivity::class.java.name, opened.component!!.className)
        assertEquals(102, opened.getIntExtra("vehicleId", 0))
    }

    @Test
    fun aVehicleWhoseTrackerUnitLacksItsTypeIsListedWithTheOthers() {
        // server.vehicle gives the vehicle's record in the server's state, so removing the unit's
        // type changes what the app is served.
        val unit = server.vehicle(103).getJSONObject("unit")
        val type = unit.remove("type")
        try {
            val list = openGarage().second.findViewById<SearchableListView>(R.id.vehiclesListView)
            waitFor("the garage list") { list.adapter.count == 4 }
        } finally {
            // The removed value is put back in finally so the record is whole again whether or not
            // the wait passed.
            unit.put("type", type)
        }
    }
}
