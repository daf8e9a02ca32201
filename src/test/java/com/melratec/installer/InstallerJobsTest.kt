/*
 * Exercises the installer activity by feeding scan results straight to the LE scanner's registered
 * callback. Each test gets a fresh session and launched activity as fields and tears the activity
 * down afterwards. Tests run the screen's timer by hand with tick() and settle the looper with
 * idle(), covering the search list, the checklist, contact and logout, details, rotation and the
 * 20 s sweep.
 */
package com.melratec.installer

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class InstallerJobsTest {
    private val session = TestSession()
    private val controller = launchInstaller(session)
    private val activity = controller.get()

    @After
    fun tearDown() { controller.pause().stop().destroy() }

    private fun rows() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun scannedTrackerIsListedOnTheSearchScreen() {
        scan("E0:00:00:01:02:03", advert(0x17, 0x9B, 0x3A, 0xC4))
        // The list is rebuilt only on a timer tick, so the scanned tracker shows up after tick().
        activity.tick()

        assertEquals(activity.getString(R.string.search_title), text(R.id.titleView))
        assertEquals("1.2.3", text(R.id.version))
        assertEquals(1, rows().childCount)
        assertEquals("Unit 66051 - INSTALLED", rows().getChildAt(0).findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun chosenTrackerOpensItsChecklistRefreshedByNewScans() {
        scan("86:00:00:00:00:07", advert(0x72, 0x7D, 0x10, 0x30))
        activity.tick()
        rows().getChildAt(0).performClick()
        // idle() lets the move to the install screen finish, and the tick then fills it from the
        // latest scan.
        idle()
        activity.tick()
        val install = activity.supportFragmentManager.fragments.last() as InstallFragment
        val ignition = install.requireView().findViewById<InstallStepView>(R.id.stepIgnition)
        val gsm = install.requireView().findViewById<InstallStepView>(R.id.stepGSM)
        assertEquals("Unit 7", text(R.id.trackerId))
        assertEquals("Ignition", ignition.findViewById<TextView>(R.id.title).text)
        assertFalse(ignition.status || gsm.status)

        // The second advert from the same address differs only in its modem byte; after the next
        // tick, the ignition and GSM steps both report done.
        scan("86:00:00:00:00:07", advert(0x72, 0x7D, 0x38, 0x30))
        activity.tick()
        assertTrue(ignition.status && gsm.status)
    }

    @Test
    fun contactUsDialsTheNumberAndTheSearchScreenLogsOut() {
        activity.findViewById<TextView>(R.id.rightButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + InstallerApp.scorpionPhone, dial.dataString)

        activity.findViewById<TextView>(R.id.leftButton).performClick()
        // The left button on the search screen asks the session to log out exactly once and
        // finishes the activity.
        assertEquals(1, session.logouts)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun trackerDetailsShowTheRawFields() {
        scan("E0:00:00:00:00:09", advert(0x72, 0x7D, 0x10, 0x30))
        activity.openTrackerDetails(activity.list.single())
        idle()

        val shown = activity.findViewById<EditText>(R.id.text).text.toString()
        // The details view shows Tracker.toString(), one field per line; the message argument
        // prints the whole text if the check fails.
        assertTrue(shown, shown.contains("state:INSTALL\ninstallPhase:INSTALL_CHECK_GSM\nvoltage:12.5\nmodemStatus:SEARCHING\n"))
    }

    @Test
    fun rotatingOnTrackerDetailsBringsBackTheSearchScreen() {
        scan("E0:00:00:00:00:09", advert(0x72, 0x7D, 0x10, 0x30))
        activity.openTrackerDetails(activity.list.single())
        idle()
        // recreate() simulates rotation; the details view must not survive it, and the search
        // fragment must be back on top.
        controller.recreate()
        idle()
        assertTrue(controller.get().supportFragmentManager.fragments.last() is SearchFragment)
    }

    @Test
    fun trackersSweptBetweenTicksLeaveTheListScrollableUntilTheNextTick() {
        repeat(20) { scan("86:00:00:00:00:%02X".format(it), advert(0x72, 0x7D, 0x10, 0x30)) }
        activity.tick()
        // Backdating every entry by 21 s puts them all past the 20 s limit.
        activity.list.forEach { it.discovered = Date().time - 21_000 }
        controller.pause().resume() // a fresh sweep timer, whose first sweep runs at once
        val deadline = System.currentTimeMillis() + 2000
        // The sweep is polled against wall-clock time for up to 2 s, idling the looper between
        // tries, until the list is empty.
        while (activity.list.isNotEmpty() && System.currentTimeMillis() < deadline) { Thread.sleep(10); idle() }
        // Scrolling before the tick runs the RecyclerView against a list that is already empty,
        // and the tick then removes the stale rows.
        rows().scrollBy(0, 500)
        activity.tick()
        assertEquals(0, rows().childCount)
    }
}
