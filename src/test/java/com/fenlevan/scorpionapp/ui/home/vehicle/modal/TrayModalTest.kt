/*
 * Drives the modal screens that open from a vehicle's tray, under Robolectric. Each test opens the
 * tray for a vehicle id, clicks one of its buttons and finds the modal that appears. It checks the
 * modal's fields against the record that server.vehicle returns, then edits them and looks for the
 * change in that record. Edits reach the record asynchronously, so each check after an edit goes
 * through waitFor, which polls a condition until it holds.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.modal

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TrayGarage.openTray
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.views.FocusableEditText
import com.fenlevan.scorpionapp.TrayGarage.vehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TrayModalTest : SigninStandInTest() {

    /**
     * Returns the activity and the modal opened by clicking the given tray button.
     */
    private fun openModal(vehicleId: Int, button: Int): Pair<VehicleActivity, View> {
        val (map, tray) = openTray(vehicleId)
        tray.findViewById<View>(button).performClick()
        // The modal fragment's view is looked for inside the tray first and then anywhere in the
        // activity, so the helper works wherever the layout places the modal.
        val modal = tray.findViewById<View>(R.id.vehicle_modal_fragment) ?: map.findViewById(R.id.vehicle_modal_fragment)
        return map to modal
    }

    /**
     * Reads a TextView below this view as a plain String, so assertions compare against String
     * literals.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowTheOdometerInTheUsersMilesAndSaveItAndTheBatteryType() {
        val (_, modal) = openModal(101, R.id.detailsButton)
        val odometer = modal.findViewById<FocusableEditText>(R.id.odometer)
        // The record's odometer is held in km and shown here in the user's miles, which is why the
        // text differs from the stored value.
        assertEquals("29956.61", odometer.text.toString())
        assertEquals("12v Lead-Acid", modal.text(R.id.batteryType))

        odometer.setText("100")
        // The save is triggered through FocusableEditText's key-up handling for Enter, not by
        // setText alone.
        odometer.onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // 100 miles entered is saved as 100 × 1.609 ≈ 160.93 km; the 0.01 tolerance absorbs the
        // rounding of that conversion.
        waitFor("the odometer in km") { Math.abs(server.vehicle(101).getDouble("odometer") - 160.93) < 0.01 }

        modal.findViewById<View>(R.id.batteryTypeContainer).performClick()
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(2, choices.count)
        // Item 1 of the two choices is saved as the code "12VLI" and shown as "12v Lithium".
        shadowOf(choices).performItemClick(1)
        waitFor("the battery type") { server.vehicle(101).getString("battery_type") == "12VLI" }
        assertEquals("12v Lithium", modal.text(R.id.batteryType))
    }

    @Test
    fun aLonePointInTheOdometerSavesNothing() {
        val (_, modal) = openModal(101, R.id.detailsButton)
        val odometer = modal.findViewById<FocusableEditText>(R.id.odometer)
        // The stored value is read first so the check below compares against whatever the record
        // held, not a fixed number.
        val before = server.vehicle(101).getDouble("odometer")
        odometer.setText(".")
        odometer.onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // The delta 0.0 demands exact equality, and the record is read right after the key-up with
        // no wait.
        assertEquals(before, server.vehicle(101).getDouble("odometer"), 0.0)
    }

    @Test
    fun subscriptionShowsPlanAndExpiryAndLinksToThePortal() {
        val (map, modal) = openModal(101, R.id.subscriptionButton)
        // The plan text is the month count followed by a localized suffix, so the expectation is
        // built from the same string resource.
        assertEquals("12 " + map.getString(R.string.subscription_length_months), modal.text(R.id.plan))
        assertEquals("31-12-2099", modal.text(R.id.expiry))
        modal.findViewById<View>(R.id.seeSubscription).performClick()
        // nextStartedActivity hands back the intent the activity started when the portal link was
        // clicked.
        val browser = shadowOf(map).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://tracker-portal.example/customer/subscription/list/5001", browser.data.toString())
    }

    @Test
    fun gSenseAndEwmAlertsAreSwitchedOnTheServerAndAPendingCommandCancelled() {
        // Vehicle 102 is used for G-Sense; its emergency contact is shown in international form.
        val (_, gSense) = openModal(102, R.id.gSenseButton)
        assertEquals("+447700900102", gSense.text(R.id.emergencyContact))
        gSense.findViewById<CompoundButton>(R.id.gSenseSwitch).isChecked = false
        // The switch state is stored as the string "0" for off, not as a boolean.
        waitFor("G-Sense off") { server.vehicle(102).getString("g_sense") == "0" }

        val (_, ewm) = openModal(101, R.id.ewmAlertsButton)
        // "7400 123456" is saved as "+447400123456": the space is dropped and the +44 prefix is
        // put in front.
        ewm.findViewById<TextView>(R.id.smsNumber).text = "7400 123456"
        ewm.findViewById<CompoundButton>(R.id.ewmAlertsSwitch).isChecked = true
        // Switching alerts on leaves a pending command, which shows the cancel view and hides the
        // switch until it is resolved.
        waitFor("the pending command") { ewm.findViewById<View>(R.id.cancel).visibility == View.VISIBLE }
        assertTrue(server.vehicle(101).getBoolean("ewm_enabled"))
        assertEquals("+447400123456", server.vehicle(101).getString("sms_number"))
        assertFalse(ewm.findViewById<View>(R.id.ewmAlertsSwitch).visibility == View.VISIBLE)

        ewm.findViewById<View>(R.id.cancel).performClick()
        waitFor("the command cancelled") { ewm.findViewById<View>(R.id.ewmAlertsSwitch).visibility == View.VISIBLE }
        // Cancelling empties the record's pending_commands and brings the switch back.
        assertEquals(0, server.vehicle(101).getJSONArray("pending_commands").length())
    }
}
