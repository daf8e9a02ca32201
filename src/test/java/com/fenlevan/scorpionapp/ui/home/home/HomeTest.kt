package com.fenlevan.scorpionapp.ui.home.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.home
import com.fenlevan.scorpionapp.openMenu
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.map.ClusteredCustomMapFragment
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker
import com.fenlevan.scorpionapp.waitFor
import com.fenlevan.stubs.StubServer
import com.google.maps.android.clustering.ClusterManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun up() {
            server = StubServer.start(System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), 443)
        }
        @AfterClass @JvmStatic fun down() = server.stop()
    }

    private val seedSubscriptions = (0 until 4).map { vehicleUnit(it).getJSONObject("subscription").toString() }
    private fun vehicleUnit(i: Int) = server.state().getJSONArray("vehicles").getJSONObject(i).getJSONObject("unit")

    @After fun restoreSeed() = seedSubscriptions.forEachIndexed { i, s -> vehicleUnit(i).put("subscription", org.json.JSONObject(s)) }

    @Suppress("UNCHECKED_CAST")
    private val ClusteredCustomMapFragment.clusters get() =
        ClusteredCustomMapFragment::class.java.getDeclaredField("clusterManager").apply { isAccessible = true }.get(this) as ClusterManager<VehicleCustomMapMarker>
    private fun ClusteredCustomMapFragment.drawnIds() = clusters.items.mapNotNull { it.vehicle.id }.sorted()

    @Test
    fun subscribedVehiclesAreClusteredAndFittedATapOpensTheTrayAndTheVehiclesBroadcastReloads() {
        val home = openMenu().get().home
        waitFor("the markers") { home.map?.let { it.clusters.items.isNotEmpty() } == true }
        assertEquals(listOf(101, 102, 104), home.map!!.drawnIds())   // 103's subscription has expired
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val map = home.map!!.gMap!!
        assertTrue(map.cameraPosition.zoom > 10)
        assertNull(ShadowDialog.getLatestDialog())

        val tiger = home.map!!.clusters.items.single { it.vehicle.id == 102 }
        map.performMarkerClick(home.map!!.clusters.renderer.getMarker(tiger)!!)
        waitFor("the tray") { !home.vehicleTray.isHidden && texts(home.vehicleTray.requireView()).any { "XY19 ZZZ" in it } }

        // 103 renewed on the server; the poller's next fetch (the 14 s cache has run out) broadcasts the new list
        vehicleUnit(2).getJSONObject("subscription").put("sub_end", "2099-12-31")
        VehiclesLocalDataSource.invalidateCache(Injector.instance.settings)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor("the renewed vehicle") { 103 in home.map!!.drawnIds() }
        assertEquals(listOf(101, 102, 103, 104), home.map!!.drawnIds())
    }

    @Test
    fun aFirstLoginWithNoSubscribedVehicleOffersThePortal() {
        (0 until 4).forEach { vehicleUnit(it).remove("subscription") }
        val menu = openMenu().get()
        waitFor("the dialog") { ShadowDialog.getLatestDialog() != null }
        assertTrue(menu.home.map!!.drawnIds().isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val browse = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals("https://portal.example/customer/subscription/list/", browse.dataString)
    }
}
