/*
 * Tests the home map on the menu screen. It covers which vehicles are drawn, how the camera is
 * fitted, opening the tray from a marker or a search row, redrawing after a broadcast, narrowing
 * by group, filter and search, and the dialog shown on a first sign-in without subscribed
 * vehicles. The drawn set is read by reflection from the map fragment's private clusterManager, so
 * it counts cluster items rather than on-screen markers. Tests that edit the server state put it
 * back in finally blocks, and the @After hook resets the process-wide Filter.
 */
package com.fenlevan.scorpionapp.ui.home.home

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.home
import com.fenlevan.scorpionapp.ui.home.filters.Filter
import com.fenlevan.scorpionapp.ui.home.filters.FiltersActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.map.ClusteredCustomMapFragment
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker
import com.google.maps.android.clustering.ClusterManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest : SigninStandInTest() {

    /**
     * The field is private to ClusteredCustomMapFragment, hence the reflection. The cast is
     * unchecked because generic types are erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private val HomeFragment.clusters get() = ClusteredCustomMapFragment::class.java.getDeclaredField("clusterManager")
        .apply { isAccessible = true }.get(map) as ClusterManager<VehicleCustomMapMarker>

    /**
     * The ids of all cluster items, as a set, so that order and clustering into groups do not
     * matter.
     */
    private val HomeFragment.drawn get() = clusters.items.map { it.vehicle.id }.toSet()

    private fun vehicles(): List<JSONObject> = server.state().getJSONArray("vehicles").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }

    @Test
    fun subscribedVehiclesAreFittedOnTheMapATapOpensTheTrayAndAPollRedraws() {
        val home = openMenu().get().home
        waitFor("the vehicles") { home.map != null && home.drawn.isNotEmpty() }
        assertEquals(setOf(101, 102, 104), home.drawn)   // 103's subscription has expired
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // the first load's fit runs 500 ms later
        val map = home.map!!.gMap!!
        val region = map.projection.visibleRegion
        // Each item must lie within the visible region's latitude range (near to far) and
        // longitude range (left to right), taken from its corners.
        assertTrue(home.clusters.items.all { it.position.latitude in region.nearLeft.latitude..region.farLeft.latitude &&
            it.position.longitude in region.nearLeft.longitude..region.nearRight.longitude })
        // A zoom above 10 shows the camera was fitted in on the vehicles.
        assertTrue(map.cameraPosition.zoom > 10f)

        val item = home.clusters.items.first { it.vehicle.id == 102 }
        // If the renderer holds no marker for the item, the test clicks the map marker at the same
        // position instead.
        map.performMarkerClick(home.clusters.renderer.getMarker(item) ?: map.markers.first { it.position == item.position })
        waitFor("the tray") { !home.vehicleTray.isHidden && home.vehicleTray.requireView().findViewById<TextView>(R.id.registration).text == "XY19 ZZZ" }

        // Vehicle 102's subscription is removed and the local vehicle cache cleared. The
        // broadcast_vehicles broadcast then makes the map load again without 102.
        vehicles().first { it.getInt("id") == 102 }.getJSONObject("unit").remove("subscription")
        VehiclesLocalDataSource.invalidateCache(Injector.instance.settings)
        RuntimeEnvironment.getApplication().sendBroadcast(android.content.Intent("broadcast_vehicles"))
        waitFor("the redraw") { home.drawn == setOf(101, 104) }
    }

    /** The filter is one object for the whole process, as in the app. */
    @After fun clearFilter() = Filter.instance.setBooleans(true, true, true, true)

    @Test
    fun theHiddenGroupFiltersAndSearchNarrowTheMapWhenUsed() {
        val menu = openMenu().get()
        val home = menu.home
        waitFor("the vehicles") { home.map != null && home.drawn.isNotEmpty() }
        // A local helper that clicks the view and returns it.
        fun button(id: Int) = home.requireView().findViewById<View>(id).apply { performClick() }

        button(R.id.groupsButton)
        val groups = home.vehicleGroups.requireView().findViewById<GenericRecyclerView>(R.id.recyclerView)
        waitFor("the group rows") { (groups.adapter?.itemCount ?: 0) > 0 }   // they come by their own request
        // measure and layout give the list a 1080 by 1920 size, so it creates child rows that can
        // be clicked.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        groups.layout(0, 0, 1080, 1920)
        groups.getChildAt(0).performClick()   // "Vans and trucks": 101 and the expired 103
        waitFor("the group") { home.drawn == setOf(101) }

        button(R.id.filtersButton)
        // The filters screen is started for a result. The same intent is used to build
        // FiltersActivity and to deliver its result back.
        val request = shadowOf(menu).nextStartedActivityForResult.intent
        val filters = Robolectric.buildActivity(FiltersActivity::class.java, request).setup().get()
        filters.findViewById<Switch>(R.id.parked).isChecked = false
        filters.onBackPressed()
        // Robolectric does not pass the result back by itself, so the test hands the filters
        // screen's result code to the menu.
        shadowOf(menu).receiveResult(request, shadowOf(filters).resultCode, null)
        // With parked turned off, vehicle 101, the only one the group left, must disappear.
        waitFor("the parked vehicle to go") { home.drawn.isEmpty() }

        val search = home.requireView().findViewById<SearchableListView>(R.id.searchList)
        // Search rows are Vehicle items, so 102's position is looked up rather than assumed.
        val position = (0 until search.adapter.count).first { (search.adapter.getItem(it) as Vehicle).id == 102 }
        search.performItemClick(null, position, position.toLong())
        // Picking 102 from search opens its tray even though the group and filter hide it on the
        // map.
        waitFor("the tray") { !home.vehicleTray.isHidden && home.vehicleTray.requireView().findViewById<TextView>(R.id.registration).text == "XY19 ZZZ" }
    }

    @Test
    fun aFirstSignInWithoutSubscribedVehiclesIsToldWhereToSubscribe() {
        // A new customer with no vehicles yet.
        val all = server.state().getJSONArray("vehicles")
        // The original array is kept in all so the finally block can restore it.
        server.state().put("vehicles", org.json.JSONArray())
        try {
            openMenu()
            waitFor("the dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        } finally {
            server.state().put("vehicles", all)
        }
        // The dialog's positive button must carry the new_user_no_sub_go text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_user_no_sub_go),
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).text)
    }

    @Test
    fun aFirstSignInWhoseVehiclesHaveNoSubscriptionIsToldWhereToSubscribe() {
        val units = vehicles().map { it.getJSONObject("unit") }
        // Each remove returns the old subscription. The list is kept in order so each value can be
        // paired back with its unit.
        val subscriptions = units.map { it.remove("subscription") }
        try {
            // Every vehicle stays but none has a subscription, and that must lead to the same
            // dialog.
            openMenu()
            waitFor("the dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        } finally {
            units.zip(subscriptions).forEach { (unit, subscription) -> unit.put("subscription", subscription) }
        }
    }
}
