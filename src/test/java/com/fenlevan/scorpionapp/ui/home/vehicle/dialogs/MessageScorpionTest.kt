/*
 * Tests the message screen reached from vehicle 101's tray. openMessage clicks the tray's message
 * button, checks that the started intent targets MessageScorpionActivity and builds that activity.
 * A typed note must be sent, close the screen and appear first in the vehicle's notes on the
 * server. An empty note must show the required-field error, keep the screen open and leave the
 * note count unchanged.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs

import com.fenlevan.scorpionapp.Signin.texts
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.widget.EditText
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TrayGarage.openTray
import com.fenlevan.scorpionapp.TrayGarage.vehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageScorpionTest : SigninStandInTest() {

    private fun openMessage(): MessageScorpionActivity {
        val (map, tray) = openTray(101)
        tray.findViewById<android.view.View>(R.id.messageButton).performClick()
        val intent = shadowOf(map).nextStartedActivity
        assertEquals(MessageScorpionActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MessageScorpionActivity::class.java, intent).setup().get()
    }

    @Test
    fun theNoteFromTheTrayReachesTheMonitoringCentre() {
        val screen = openMessage()
        screen.findViewById<EditText>(R.id.message).setText("Van 1 left unlocked")
        screen.findViewById<android.view.View>(R.id.send).performClick()
        waitFor("the note to be sent") { screen.isFinishing }
        // The note must be the first entry of the vehicle's notes array.
        assertEquals("Van 1 left unlocked", server.vehicle(101).getJSONArray("notes").getString(0))
    }

    @Test
    fun anEmptyNoteIsRefusedOnTheScreen() {
        val screen = openMessage()
        // optJSONArray gives null before any note exists, so the count starts at 0.
        val notes = { server.vehicle(101).optJSONArray("notes")?.length() ?: 0 }
        val before = notes()
        // Send is clicked with the message field left empty.
        screen.findViewById<android.view.View>(R.id.send).performClick()
        waitFor("the error banner") { screen.getString(R.string.error_field_required) in texts(screen) }
        assertFalse(screen.isFinishing)
        assertEquals(before, notes())
    }
}
