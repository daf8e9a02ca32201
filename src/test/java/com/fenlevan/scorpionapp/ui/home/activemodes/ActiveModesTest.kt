/*
 * Tests the mode banner on the menu screen against the vehicles in the server state. In the seed
 * data, vehicle 104 is in garage mode, so the banner names it and its button clears that mode.
 * Adding a transport mode on 101 gives two vehicles, so the button reads "view all" and opens a
 * list whose second row leads to vehicle 104. The @After hook restores 104's garage dates and
 * drops 101's transport dates, because the tests change the shared server data.
 */
package com.fenlevan.scorpionapp.ui.home.activemodes

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActiveModesTest : SigninStandInTest() {

    private fun vehicle(id: Int) = server.state().getJSONArray("vehicles").let { a -> (0 until a.length()).map { a.getJSONObject(it) }.single { it.getInt("id") == id } }
    /**
     * JUnit builds a new test instance for each test method, so this captures 104's dates as they
     * stood before that test ran.
     */
    private val poolCarModes = vehicle(104).let { it.getLong("garage_mode_begin") to it.getLong("garage_mode_end") }

    @After fun restoreSeed() {
        vehicle(104).put("garage_mode_begin", poolCarModes.first).put("garage_mode_end", poolCarModes.second)
        // remove returns null when the key is missing, so this cleanup also runs harmlessly after
        // a test that never set transport mode.
        vehicle(101).remove("transport_mode_begin"); vehicle(101).remove("transport_mode_end")
    }

    private val MenuActivity.banner get() = customToolbar!!.notificationBanner!!.container!!
    private val MenuActivity.bannerShown get() = banner.findViewById<View>(R.id.banner).let { it.visibility == View.VISIBLE }
    private fun MenuActivity.bannerText(id: Int) = banner.findViewById<TextView>(id).text.toString()

    @Test
    fun aVehicleInGarageModeShowsTheBannerWhoseDisableClearsIt() {
        val menu = openMenu().get()
        waitFor("the banner") { menu.bannerShown }
        assertTrue("CA24 POO" in menu.bannerText(R.id.title))
        menu.banner.findViewById<View>(R.id.button).performClick()
        waitFor("the banner to go") { !menu.bannerShown }
        // The disable button must delete the garage end date on the server, not just hide the
        // banner.
        assertFalse(vehicle(104).has("garage_mode_end"))
    }

    @Test
    fun severalVehiclesInAModeListThemAndARowOpensTheVehicle() {
        // Mode times are in epoch seconds. The window runs from an hour ago to a day ahead, so
        // 101's transport mode is active now.
        val now = System.currentTimeMillis() / 1000
        vehicle(101).put("transport_mode_begin", now - 3600).put("transport_mode_end", now + 86400)
        val menu = openMenu().get()
        waitFor("the banner") { menu.bannerShown && menu.bannerText(R.id.button) == menu.getString(R.string.notification_banner_mode_view_all) }
        menu.banner.findViewById<View>(R.id.button).performClick()

        // The list screen is built from the intent the banner button started.
        val list = Robolectric.buildActivity(ActiveModesVehiclesActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        val rows = list.findViewById<SearchableListView>(R.id.listView)
        assertEquals(2, rows.adapter.count)
        // Position 1 must be vehicle 104, the second of the two vehicles in a mode.
        rows.performItemClick(null, 1, 1)
        // Running the main looper's queued work lets the click's start of VehicleActivity be
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(VehicleActivity::class.java.name, open.component!!.className)
        assertEquals(104, open.getIntExtra("vehicleId", 0))
    }
}
