/*
 * Checks assigning a geofence rule to a group. The test opens the geofences screen in the menu,
 * switches to the alerts tab and taps the first rule's assign control. It then builds
 * AssignVehiclesActivity from the recorded intent. After switching to the third option, saving
 * without choosing from the dropdown must be refused and the screen must stay open. After choosing
 * the second entry, saving must close the screen. The server's rule 301 must then carry group 2
 * and vehicle 0.
 */
package com.fenlevan.scorpionapp.ui.geofences.assignVehicles

import com.fenlevan.scorpionapp.SigninStandInTest
import android.view.View
import android.widget.LinearLayout
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.ui.geofences.geofences.GeofencesFragment
import com.fenlevan.scorpionapp.ui.reporting.ReportingDropdownItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AssignVehiclesTest : SigninStandInTest() {

    @Test
    fun aGroupMustBeChosenBeforeTheRuleIsSavedWithIt() {
        Signin.freshInstall()
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(GeofencesFragment::class.java)
        val root = fragment.requireView()
        val alerts = root.findViewById<RecyclerView>(R.id.alertsList)
        // The rules load asynchronously; two are expected.
        Signin.waitFor("the rules") { alerts.adapter!!.itemCount == 2 }
        root.findViewById<View>(R.id.alertsTab).performClick()
        // Lays out the menu so the list binds its rows. findViewHolderForAdapterPosition gives
        // null for a row that isn't laid out.
        CrashGeo.layOut(menu)
        alerts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.assignVehicles).performClick()
        val screen = Robolectric.buildActivity(AssignVehiclesActivity::class.java, CrashGeo.started(menu, AssignVehiclesActivity::class.java)).setup().get()
        val options = screen.findViewById<ReportingSegmentedItem>(R.id.checkbox)
        val dropdown = screen.findViewById<ReportingDropdownItem>(R.id.dropdownButton)
        // rule 301 is on one vehicle
        Signin.waitFor("the rule's vehicle") { options.selectedIndex == 1 && dropdown.items.isNotEmpty() }

        // Selects the third option. Its dropdown must then list two entries, and none is chosen
        // yet.
        options.findViewById<LinearLayout>(R.id.container).getChildAt(2).findViewById<View>(R.id.checkbox).performClick()
        assertEquals(2, dropdown.items.size)
        screen.findViewById<View>(R.id.save).performClick()
        // Without a chosen group the save is refused with this error.
        Signin.waitFor("the group error") { screen.getString(R.string.geofences_alert_update_error_select_group) in Signin.texts(screen) }
        assertFalse(screen.isFinishing)

        // Opens the dropdown's picker. The next line picks its second entry, which the final
        // assertion expects to be group 2.
        dropdown.findViewById<View>(R.id.dropdown).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        screen.findViewById<View>(R.id.save).performClick()
        Signin.waitFor("the rule saved") { screen.isFinishing }
        val rule = server.state().getJSONArray("alerts").getJSONObject(0)
        // The saved rule must name the group, with vehicle_id 0 instead of the single vehicle it
        // had before.
        assertEquals(listOf(301, 2, 0), listOf("alert_id", "group_id", "vehicle_id").map { rule.getInt(it) })
    }
}
