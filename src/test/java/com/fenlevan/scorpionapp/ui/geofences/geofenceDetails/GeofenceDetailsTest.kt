/*
 * Drives the geofence details screen from the geofence list in three cases: a new geofence from
 * the add button, an existing one opened from a list row, and a create that fails once. Each test
 * signs in and opens GeofencesFragment inside the menu. It then reaches the details screen through
 * details(), which grants fine location, builds the activity from the intent the menu started and
 * waits until the map shows a circle. Save is reached by its "textButton" view tag. After it, the
 * test checks the JSON that the server state holds.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofenceDetails

import com.fenlevan.scorpionapp.SigninStandInTest
import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.over
import com.fenlevan.scorpionapp.runPermissionScreen
import com.fenlevan.scorpionapp.ui.geofences.geofences.GeofencesFragment
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeofenceDetailsTest : SigninStandInTest() {

    /** The details screen the menu started, its map handed over once the location prompt answered. */
    private fun details(menu: MenuActivity): GeofenceDetailsActivity {
        // Granted before the activity is built, so the screen starts with fine location already
        // allowed.
        shadowOf(menu.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup() takes the activity through create, start and resume, using the intent that
        // CrashGeo.started returns for the menu.
        val controller = Robolectric.buildActivity(GeofenceDetailsActivity::class.java, CrashGeo.started(menu, GeofenceDetailsActivity::class.java)).setup()
        val screen = controller.over(runPermissionScreen(controller.get())).get()
        // runCatching turns a map that is not ready yet (gMap still null, so !! throws) into
        // false, so the wait goes on instead of failing at once.
        Signin.waitFor("the map") { runCatching { screen.map.gMap!!.circles.isNotEmpty() }.getOrDefault(false) }
        return screen
    }

    /** The screen the list's add button opens, after a fresh sign-in. */
    private fun newGeofence(): GeofenceDetailsActivity {
        Signin.freshInstall()
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(GeofencesFragment::class.java)
        fragment.requireView().findViewById<View>(R.id.addButton).performClick()
        return details(menu)
    }

    /**
     * Save is found by view tag, not by id. The edit test relies on this tag being absent in
     * viewing mode.
     */
    private fun save(screen: GeofenceDetailsActivity) = screen.window.decorView.findViewWithTag<View>("textButton").performClick()

    /**
     * single throws unless exactly one geofence has this id, so a missing or duplicated id fails
     * the test.
     */
    private fun geofence(id: Int) = server.state().getJSONArray("geofences").let { all ->
        (0 until all.length()).map { all.getJSONObject(it) }.single { it.getInt("id") == id } }

    @Test
    fun aNewGeofenceNeedsANameThenSaveCreatesTheCircleTheMapFrames() {
        val screen = newGeofence()
        // The user pans and zooms the map; the circle follows.
        screen.map.gMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.5, -0.12), 14f))

        // The first save has no name yet, so it must show the name error and leave the screen
        // open.
        save(screen)
        Signin.waitFor("the name error") { screen.getString(R.string.geofences_create_error_name) in Signin.texts(screen) }
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.geofenceName).setText("Yard")
        save(screen)
        Signin.waitFor("the geofence saved") { screen.isFinishing }
        val geofences = server.state().getJSONArray("geofences")
        // The created geofence is taken to be the last entry of the array.
        val saved = geofences.getJSONObject(geofences.length() - 1)
        assertEquals(listOf("Yard", 51.5, -0.12), listOf(saved.getString("name"), saved.getDouble("lat"), saved.getDouble("lng")))
        // The centre must equal the camera target set above, 51.5 and -0.12. The radius is only
        // bounded, between 500 and 5000.
        assertTrue(saved.getDouble("radius") in 500.0..5000.0)
    }

    @Test
    fun aListedGeofenceShowsItsCircleAndAnEditSavesIt() {
        Signin.freshInstall()
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(GeofencesFragment::class.java)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.geofencesList)
        // Row 1 is opened below, so at least two rows must exist. layOut runs first because a
        // RecyclerView only has view holders for rows it has laid out.
        Signin.waitFor("the geofences") { list.adapter!!.itemCount >= 2 }
        CrashGeo.layOut(menu)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.viewButton).performClick()
        val screen = details(menu)
        val circle = screen.map.gMap!!.circles.single()
        // The opened row must be the geofence at 51.47, -0.4543 with radius 1500. In viewing mode
        // no Save button exists.
        assertEquals(listOf(51.47, -0.4543, 1500.0), listOf(circle.center.latitude, circle.center.longitude, circle.radius))
        assertEquals("Heathrow", screen.findViewById<EditText>(R.id.geofenceName).text.toString())
        assertNull(screen.window.decorView.findViewWithTag<View>("textButton"))

        // Viewing mode has no button for it: editing starts only where the code calls optionPressed.
        (GeofenceDetailsActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }
            .get(screen) as GeofenceDetailsContract.Presenter).optionPressed()
        Signin.waitFor("the Save button") { screen.window.decorView.findViewWithTag<View>("textButton") != null }
        screen.findViewById<EditText>(R.id.geofenceName).setText("Heathrow cargo")
        save(screen)
        // The test compares server values only once the button is gone, which means the screen is
        // back in viewing mode.
        Signin.waitFor("viewing mode again") { screen.window.decorView.findViewWithTag<View>("textButton") == null }
        // Only the name may change. The position and radius must stay the values that were shown.
        assertEquals(listOf("Heathrow cargo", 51.47, -0.4543, 1500.0), listOf(geofence(402).getString("name")) +
            listOf("lat", "lng", "radius").map { geofence(402).getDouble(it) })
    }

    @Test
    fun aNewGeofenceWhoseCreateFailedIsCreatedOnTheNextSave() {
        val screen = newGeofence()
        screen.findViewById<EditText>(R.id.geofenceName).setText("Yard gate")
        // Taking the array out of the server state makes the create request fail. The array is
        // kept so it can be put back.
        val geofences = server.state().remove("geofences") as JSONArray
        try {
            save(screen)
            Signin.waitFor("the create error") { screen.getString(R.string.geofences_create_error) in Signin.texts(screen) }
        } finally {
            // finally restores the array even if the wait above fails, so the rest of the test and
            // later saves see the data.
            server.state().put("geofences", geofences)
        }
        // A second save on the same still-open screen must create the geofence after the earlier
        // failure.
        save(screen)
        Signin.waitFor("the geofence saved") { screen.isFinishing }
        // geofences is the same array object that was put back, so the new entry shows up in it.
        assertEquals("Yard gate", geofences.getJSONObject(geofences.length() - 1).getString("name"))
    }
}
