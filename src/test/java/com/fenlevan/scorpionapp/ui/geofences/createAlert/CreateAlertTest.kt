/*
 * Tests the screen that creates a geofence rule. It is reached from the alerts tab's add button
 * and split into two step fragments. addPressed signs in afresh and returns the recorded start
 * intent. open builds the activity from that intent, and showSteps lays it out at a given height
 * and waits for both steps' views. The tests cover four cases: a rule with missing fields is
 * refused and a filled one is posted; a rotation still checks the fields; leaving before the
 * geofences load closes without error; and on a short screen every day is posted even though the
 * days list scrolls.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.ui.geofences.geofences.GeofencesFragment
import com.fenlevan.scorpionapp.ui.reporting.ReportingDropdownItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingInputItem
import com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem
import com.hbb20.CountryCodePicker
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateAlertTest : SigninStandInTest() {

    /** The create screen the alerts tab's add button opens, laid out with both steps shown. */
    private fun open(height: Int = 1920): ActivityController<CreateAlertActivity> =
        Robolectric.buildActivity(CreateAlertActivity::class.java, addPressed()).setup().also { showSteps(it.get(), height) }

    /** Signs in and taps the alerts tab's add button; returns the create screen it starts. */
    private fun addPressed(): Intent {
        Signin.freshInstall()
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(GeofencesFragment::class.java)
        fragment.requireView().findViewById<View>(R.id.alertsTab).performClick()
        fragment.requireView().findViewById<View>(R.id.addButton).performClick()
        // The intent the add button asked the menu to start; the caller builds the activity from
        // it.
        return CrashGeo.started(menu, CreateAlertActivity::class.java)
    }

    /** Lays [screen] out [height] pixels tall (1920: a phone upright) and waits for both steps. */
    private fun showSteps(screen: CreateAlertActivity, height: Int = 1920) {
        layOut(screen, height)
        // The step fragments' views may exist only after layout, so the wait follows layOut.
        Signin.waitFor("both steps") { screen.step1Fragment.view != null && screen.step2Fragment.view != null }
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by height pixels. A RecyclerView
     * inside then binds only the rows that fit in that height.
     */
    private fun layOut(screen: CreateAlertActivity, height: Int) = screen.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, height)
    }

    @Test
    fun aRuleWithMissingFieldsIsRefusedAndAFilledOneIsPosted() {
        // The default height gives a tall screen on which every day row fits.
        val screen = open().get()
        val step1 = screen.step1Fragment.requireView()
        val geofence = step1.findViewById<ReportingDropdownItem>(R.id.geofence)
        Signin.waitFor("the geofences") { geofence.items.size == 2 }
        // Looks up step 2's create button each time it is called.
        val submit = { screen.step2Fragment.requireView().findViewById<View>(R.id.createAlert).performClick() }
        // Counted so the refused submission can be shown to post nothing.
        val rules = server.state().getJSONArray("alerts").length()

        step1.findViewById<ReportingInputItem>(R.id.name).setValue("Yard exit")
        // Only the name is filled, so the submission must be refused.
        submit()
        Signin.waitFor("the fill-in error") { screen.getString(R.string.geofences_alert_create_error_fill_fields) in Signin.texts(screen) }
        assertEquals(rules, server.state().getJSONArray("alerts").length())

        step1.findViewById<EditText>(R.id.description).setText("Left the yard")
        // Opens the geofence picker. The next line picks its second entry, which the posted rule
        // must carry as geofence 402.
        geofence.findViewById<View>(R.id.dropdown).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        // Clicks the checkbox of the option'th child in a segmented item's container.
        fun choose(id: Int, option: Int) = step1.findViewById<ReportingSegmentedItem>(id).findViewById<LinearLayout>(R.id.container)
            .getChildAt(option).findViewById<View>(R.id.checkbox).performClick()
        // Option 0 of level must be posted as "Low".
        choose(R.id.level, 0)
        // Option 0 of activation must be posted as type "GFENTRY".
        choose(R.id.activation, 0)
        step1.findViewById<EditText>(R.id.email).setText("ops@acme.example")
        // With country code 44, the number 07400123456 is expected on the server as
        // 00447400123456, with spaces ignored. The leading 0 is dropped and 00 plus 44 is put in
        // front.
        step1.findViewById<CountryCodePicker>(R.id.countryPicker).setCountryForPhoneCode(44)
        step1.findViewById<EditText>(R.id.phone).setText("07400123456")
        // Monday from 08:30, as picked on the time dialog.
        val days = screen.step2Fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Finds Monday among the day rows that are currently bound by its "Mo" label.
        val monday = (0 until days.childCount).map { days.getChildAt(it) }.first { it.findViewById<TextView>(R.id.weekDay).text == "Mo" }
        monday.findViewById<View>(R.id.startDate).performClick()
        // Gives the time picker time to be added as a child fragment of step 2.
        CrashGeo.settle(50)
        val picker = screen.step2Fragment.childFragmentManager.fragments.filterIsInstance<TimePickerDialog>().single()
        // Calls the picker's listener directly, as if 08:30:00 had been chosen on the dialog.
        picker.onTimeSetListener.onTimeSet(picker, 8, 30, 0)
        submit()
        Signin.waitFor("the rule posted") { screen.isFinishing }

        val alerts = server.state().getJSONArray("alerts")
        // The new rule is the last one in the server's list.
        val posted = alerts.getJSONObject(alerts.length() - 1)
        assertEquals(listOf("Yard exit", "Low", "Left the yard", "GFENTRY", "ops@acme.example", "Europe/London"),
            listOf("name", "level", "description", "type", "email", "timezone").map { posted.optString(it) })
        assertEquals("00447400123456", posted.getString("txt").replace(" ", ""))
        assertEquals(402, posted.getInt("geofence_id"))
        assertTrue(posted.getString("monday_start").startsWith("08:30"))
        // No end time was picked, so Monday must be posted ending at 23:59:59.
        assertEquals("23:59:59", posted.getString("monday_end"))
    }

    @Test
    fun afterARotationSubmittingStillChecksTheFields() {
        val controller = open()
        // recreate destroys the activity and builds a new one, as a rotation does. Both steps must
        // then be laid out again.
        val screen = controller.recreate().get()
        showSteps(screen)
        // The new instance's create button, submitted with every field empty.
        screen.findViewById<View>(R.id.createAlert).performClick()
        Signin.waitFor("the fill-in error") { screen.getString(R.string.geofences_alert_create_error_fill_fields) in Signin.texts(screen) }
    }

    @Test
    fun leavingBeforeTheGeofencesLoadClosesCleanly() {
        val request = addPressed()
        // Everything inside this block runs while the server is held, so the screen goes from
        // setup to destroy before the geofence request is answered.
        synchronized(server) { // a slow server: it answers once the screen is gone
            val controller = Robolectric.buildActivity(CreateAlertActivity::class.java, request).setup()
            layOut(controller.get(), 1920)
            // Confirms that step 1 exists, and so that the geofence request went out before the
            // screen is destroyed.
            assertNotNull("step 1 shown, its geofences asked for", controller.get().step1Fragment.view)
            controller.pause().stop().destroy()
        }
        // Lets the late reply be delivered to the destroyed screen. The test passes if nothing
        // throws.
        CrashGeo.settle(1000)
    }

    @Test
    fun everyDayIsPostedWithItsPickWhenTheDaysListScrollsOnASmallScreen() {
        // A phone on its side: only a few day rows fit at once.
        val screen = open(300).get()
        val step1 = screen.step1Fragment.requireView()
        val geofence = step1.findViewById<ReportingDropdownItem>(R.id.geofence)
        Signin.waitFor("the geofences") { geofence.items.size == 2 }
        step1.findViewById<ReportingInputItem>(R.id.name).setValue("Yard exit")
        step1.findViewById<EditText>(R.id.description).setText("Left the yard")
        geofence.findViewById<View>(R.id.dropdown).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        val days = screen.step2Fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The first bound row, which the final assertions take to be Monday.
        days.getChildAt(0).findViewById<View>(R.id.startDate).performClick()
        CrashGeo.settle(50)
        val picker = screen.step2Fragment.childFragmentManager.fragments.filterIsInstance<TimePickerDialog>().single()
        // Calls the picker's listener directly, as if 08:30:00 had been picked for that first row.
        picker.onTimeSetListener.onTimeSet(picker, 8, 30, 0)
        // Scrolls to the last day (index 6) and lays out again, so Monday's row leaves the screen
        // before submitting.
        days.scrollToPosition(6); layOut(screen, 300)
        screen.step2Fragment.requireView().findViewById<View>(R.id.createAlert).performClick()
        Signin.waitFor("the rule posted") { screen.isFinishing }

        val alerts = server.state().getJSONArray("alerts")
        val posted = alerts.getJSONObject(alerts.length() - 1)
        // Monday's pick must survive its row leaving the screen.
        assertTrue(posted.getString("monday_start").startsWith("08:30"))
        // Every day, including rows that were never on screen, must be posted with an end of
        // 23:59:59.
        assertEquals(List(7) { "23:59:59" }, listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday").map { posted.optString(it + "_end") })
    }
}
