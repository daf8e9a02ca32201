package com.fenlevan.scorpionapp.ui.geofences.createAlert

import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.AlertDialog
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateAlertTest : SigninStandInTest() {

    @Test
    fun aRuleWithMissingFieldsIsRefusedAndAFilledOneIsPosted() {
        Signin.freshInstall()
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(GeofencesFragment::class.java)
        fragment.requireView().findViewById<View>(R.id.alertsTab).performClick()
        fragment.requireView().findViewById<View>(R.id.addButton).performClick()
        val screen = Robolectric.buildActivity(CreateAlertActivity::class.java, CrashGeo.started(menu, CreateAlertActivity::class.java)).setup().get()
        CrashGeo.layOut(screen)
        Signin.waitFor("both steps") { screen.step1Fragment.view != null && screen.step2Fragment.view != null }
        val step1 = screen.step1Fragment.requireView()
        val geofence = step1.findViewById<ReportingDropdownItem>(R.id.geofence)
        Signin.waitFor("the geofences") { geofence.items.size == 2 }
        val submit = { screen.step2Fragment.requireView().findViewById<View>(R.id.createAlert).performClick() }
        val rules = server.state().getJSONArray("alerts").length()

        step1.findViewById<ReportingInputItem>(R.id.name).setValue("Yard exit")
        submit()
        Signin.waitFor("the fill-in error") { screen.getString(R.string.geofences_alert_create_error_fill_fields) in Signin.texts(screen) }
        assertEquals(rules, server.state().getJSONArray("alerts").length())

        step1.findViewById<EditText>(R.id.description).setText("Left the yard")
        geofence.findViewById<View>(R.id.dropdown).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        fun choose(id: Int, option: Int) = step1.findViewById<ReportingSegmentedItem>(id).findViewById<LinearLayout>(R.id.container)
            .getChildAt(option).findViewById<View>(R.id.checkbox).performClick()
        choose(R.id.level, 0)
        choose(R.id.activation, 0)
        step1.findViewById<EditText>(R.id.email).setText("ops@acme.example")
        step1.findViewById<CountryCodePicker>(R.id.countryPicker).setCountryForPhoneCode(44)
        step1.findViewById<EditText>(R.id.phone).setText("07400123456")
        // Monday from 08:30, as picked on the time dialog.
        val days = screen.step2Fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val monday = (0 until days.childCount).map { days.getChildAt(it) }.first { it.findViewById<TextView>(R.id.weekDay).text == "Mo" }
        monday.findViewById<View>(R.id.startDate).performClick()
        CrashGeo.settle(50)
        val picker = screen.step2Fragment.childFragmentManager.fragments.filterIsInstance<TimePickerDialog>().single()
        picker.onTimeSetListener.onTimeSet(picker, 8, 30, 0)
        submit()
        Signin.waitFor("the rule posted") { screen.isFinishing }

        val alerts = server.state().getJSONArray("alerts")
        val posted = alerts.getJSONObject(alerts.length() - 1)
        assertEquals(listOf("Yard exit", "Low", "Left the yard", "GFENTRY", "ops@acme.example", "Europe/London"),
            listOf("name", "level", "description", "type", "email", "timezone").map { posted.optString(it) })
        assertEquals("00447400123456", posted.getString("txt").replace(" ", ""))
        assertEquals(402, posted.getInt("geofence_id"))
        assertTrue(posted.getString("monday_start").startsWith("08:30"))
        assertEquals("23:59:59", posted.getString("monday_end"))
    }
}
