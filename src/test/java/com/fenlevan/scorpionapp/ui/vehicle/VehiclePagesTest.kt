/*
 * Drives the vehicle pages of the grid menu against the server. The details page shows a chosen
 * vehicle, the modes page sets garage mode and privacy mode, and a refused or cancelled privacy
 * change leaves privacy at its first segment. openPage signs in and opens a page inside
 * MenuActivity, chooseVehicle runs the vehicle picker and hands its result back to the menu, and
 * segment clicks one box of a segmented control. Activities started for a result are built by hand
 * from the recorded intent, and their results go back through the menu's shadow.
 */
package com.fenlevan.scorpionapp.ui.vehicle

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.Signin.signIn
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.geofences.createAlert.CreateAlertActivity
import com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem
import com.fenlevan.scorpionapp.TrayGarage.startScreen
import com.fenlevan.scorpionapp.ui.MenuConfig
import com.fenlevan.scorpionapp.ui.MenuConfigType
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.vehicle.details.VehicleDetailsFragment
import com.fenlevan.scorpionapp.ui.vehicle.dialogs.PrivacyModeActivity
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesFragment
import com.fenlevan.scorpionapp.TrayGarage.vehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehiclePagesTest : SigninStandInTest() {

    /** Signs in and opens the grid menu's page [type] (the stoptrack menu holds it) in the menu screen. */
    private fun openPage(type: Class<*>): Pair<MenuActivity, View> {
        signIn("alice@acme.example", "alice-pass")
        val menu = startScreen(MenuActivity::class.java).get()
        // The item is found in the stoptrack menu config by the class of its fragment, so each
        // test can ask for a page by type; first() fails if no item holds one.
        val item = MenuConfig.getConfig(menu, MenuConfigType.stoptrack).items
            .filterIsInstance<FragmentMenuItem>().first { type.isInstance(it.fragment) }
        item.fragment.menu = menu
        menu.open(item)
        waitFor("the page") { item.fragment.view != null }
        return menu to item.fragment.requireView()
    }

    /** Taps "choose vehicle", picks row [row] in SelectVehicleActivity and hands its answer back. */
    private fun chooseVehicle(menu: MenuActivity, page: View, row: Int) {
        page.findViewById<View>(R.id.chooseVehicle).performClick()
        // The tap starts SelectVehicleActivity for a result. Its recorded intent is reused so the
        // picker gets the same extras and the result can be matched to that request.
        val request = shadowOf(menu).nextStartedActivityForResult.intent
        val select = Robolectric.buildActivity(SelectVehicleActivity::class.java, request).setup().get()
        val list = select.findViewById<SearchableListView>(R.id.listView)
        // Waits until the list holds all four vehicles, so the click lands on a loaded row.
        waitFor("the vehicles to choose") { list.adapter.count == 4 }
        shadowOf(list).performItemClick(row)
        // The picker's own result code and intent are handed to the menu as if the picker had
        // finished, and the menu delivers them to the page.
        shadowOf(menu).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    /**
     * Finds the segmented control by id, then the checkbox of child [index] inside its container,
     * and clicks it; index 1 is the second segment.
     */
    private fun View.segment(id: Int, index: Int) =
        findViewById<View>(id).findViewById<LinearLayout>(R.id.container).getChildAt(index).findViewById<View>(R.id.checkbox).performClick()

    @Test
    fun theDetailsPageShowsTheChosenVehicle() {
        val (menu, page) = openPage(VehicleDetailsFragment::class.java)
        chooseVehicle(menu, page, 0)
        waitFor("the chosen vehicle") { page.findViewById<TextView>(R.id.registration).text.toString() == "AB12 CDE" }
        assertEquals("Ford", page.findViewById<TextView>(R.id.make).text.toString())
    }

    @Test
    fun theModesPageSetsGarageModeAndPrivacyAfterItsConfirmation() {
        val (menu, page) = openPage(VehicleModesFragment::class.java)
        chooseVehicle(menu, page, 1)
        waitFor("the chosen vehicle") { page.findViewById<View>(R.id.garageMode).isEnabled }

        page.segment(R.id.garageMode, 1)
        // Row 1 is vehicle 102, whose server record gains garage_mode_begin once the request
        // arrives.
        waitFor("garage mode") { server.vehicle(102).has("garage_mode_begin") }

        page.segment(R.id.privacyMode, 1)
        // Turning privacy on first starts PrivacyModeActivity for a result. The test runs it,
        // accepts, and passes RESULT_OK back to the menu before checking the server.
        val popUp = shadowOf(menu).nextStartedActivityForResult.intent
        assertEquals(PrivacyModeActivity::class.java.name, popUp.component!!.className)
        val privacy = Robolectric.buildActivity(PrivacyModeActivity::class.java, popUp).setup().get()
        privacy.findViewById<View>(R.id.accept).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).resultCode)
        shadowOf(menu).receiveResult(popUp, Activity.RESULT_OK, null)
        waitFor("privacy mode") { server.vehicle(102).getBoolean("privacy_mode_enabled") }
    }

    @Test
    fun aRefusedPrivacyChangeShowsPrivacyOffAgain() {
        val (menu, page) = openPage(VehicleModesFragment::class.java)
        chooseVehicle(menu, page, 3)
        waitFor("the chosen vehicle") { page.findViewById<View>(R.id.privacyMode).isEnabled }
        // A token the server will not accept makes the privacy request fail after the confirmation
        // is given.
        settings.setToken("expired")   // the session has lapsed on the server
        page.segment(R.id.privacyMode, 1)
        val popUp = shadowOf(menu).nextStartedActivityForResult.intent
        shadowOf(menu).receiveResult(popUp, Activity.RESULT_OK, null)
        // Waits up to 5 s for the menu's progress spinner to stop, the sign that the refused
        // request has finished.
        waitFor("the refusal", 5_000) { !Signin.spinning(menu) }
        assertEquals(0, (page.findViewById<View>(R.id.privacyMode) as com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem).selectedIndex)
    }

    @Test
    fun aCancelledPrivacyConfirmationLeavesPrivacyOff() {
        val (menu, page) = openPage(VehicleModesFragment::class.java)
        chooseVehicle(menu, page, 3)
        waitFor("the chosen vehicle") { page.findViewById<View>(R.id.privacyMode).isEnabled }
        page.segment(R.id.privacyMode, 1)
        val popUp = shadowOf(menu).nextStartedActivityForResult.intent
        val privacy = Robolectric.buildActivity(PrivacyModeActivity::class.java, popUp).setup().get()
        privacy.findViewById<View>(R.id.cancel).performClick()
        // The result code the cancel button actually set is passed back, so the test follows
        // whatever PrivacyModeActivity reports on cancel.
        shadowOf(menu).receiveResult(popUp, shadowOf(privacy).resultCode, null)
        // Runs pending main-thread work so any reaction to the result is finished before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, (page.findViewById<View>(R.id.privacyMode) as com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem).selectedIndex)
        assertFalse(server.vehicle(104).getBoolean("privacy_mode_enabled"))
    }

    @Test
    fun theModesPagesGreyedBoxesLeaveTheNextScreensBoxesRed() {
        // The page is opened without a vehicle, which leaves its segment boxes disabled and grey.
        openPage(VehicleModesFragment::class.java) // no vehicle chosen yet: its boxes are disabled
        val alert = Robolectric.buildActivity(CreateAlertActivity::class.java).setup().get()
        CrashGeo.layOut(alert)
        waitFor("the alert's first step") { alert.step1Fragment.view != null }
        val level = alert.step1Fragment.requireView().findViewById<ReportingSegmentedItem>(R.id.level)
        val selected = level.findViewById<LinearLayout>(R.id.container).getChildAt(level.selectedIndex!!)
        // A red fill here shows that the grey styling of the earlier page did not carry over to
        // this screen's selected box.
        assertEquals(ContextCompat.getColor(alert, R.color.fleet_red),
            (selected.findViewById<View>(R.id.checkbox).background as GradientDrawable).color!!.defaultColor)
    }
}
