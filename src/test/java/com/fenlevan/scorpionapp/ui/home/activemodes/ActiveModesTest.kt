package com.fenlevan.scorpionapp.ui.home.activemodes

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.waitFor
import com.fenlevan.stubs.StubServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActiveModesTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun up() {
            server = StubServer.start(System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), 443)
        }
        @AfterClass @JvmStatic fun down() = server.stop()
    }

    private fun vehicle(id: Int) = server.state().getJSONArray("vehicles").let { a -> (0 until a.length()).map { a.getJSONObject(it) }.single { it.getInt("id") == id } }
    private val poolCarModes = vehicle(104).let { it.getLong("garage_mode_begin") to it.getLong("garage_mode_end") }

    @After fun restoreSeed() {
        vehicle(104).put("garage_mode_begin", poolCarModes.first).put("garage_mode_end", poolCarModes.second)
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
        assertFalse(vehicle(104).has("garage_mode_end"))
    }
}
