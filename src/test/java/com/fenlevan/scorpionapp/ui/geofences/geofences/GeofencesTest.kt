/*
 * Checks the geofences screen's two tabs. Both lists must load two rows each. The alerts tab must
 * show its container and hide the geofence one. Deleting an alert row takes effect only after the
 * confirmation dialog's positive button, after which the server keeps just one alert.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofences

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GeofencesTest : SigninStandInTest() {

    @Test
    fun bothTabsListTheSitesRulesAndAConfirmedDeleteRemovesARule() {
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(GeofencesFragment::class.java)
        val root = fragment.requireView()
        val geofences = root.findViewById<RecyclerView>(R.id.geofencesList)
        val alerts = root.findViewById<RecyclerView>(R.id.alertsList)
        Signin.waitFor("both lists") { geofences.adapter!!.itemCount == 2 && alerts.adapter!!.itemCount == 2 }

        // The tab click must make the alerts container visible and the geofence container GONE,
        // not merely INVISIBLE.
        root.findViewById<View>(R.id.alertsTab).performClick()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.alertsContainer).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.geofencesContainer).visibility)
        // Rows get view holders only once laid out, so layOut comes before the lookup of row 0.
        CrashGeo.layOut(menu)
        val row = alerts.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Depot entry", row.findViewById<TextView>(R.id.alertTitle).text.toString())

        // Delete opens an AlertDialog. The test presses its positive button on the latest dialog
        // that Robolectric recorded.
        row.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Signin.waitFor("the list without the rule") { alerts.adapter!!.itemCount == 1 }
        val left = server.state().getJSONArray("alerts")
        // Only alert 302 may remain, which shows that the first row's rule was the one removed.
        assertEquals(listOf(302), (0 until left.length()).map { left.getJSONObject(it).getInt("alert_id") })
    }
}
