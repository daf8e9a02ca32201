/*
 * Tests the crash countdown screen by reporting guard states into the app's user-guard delegate,
 * as the engine does during a crash. crashScreen signs in and opens CrashDetectionFragment in the
 * menu. It then reports `activated` and builds CrashActivity from the intent the menu was asked to
 * start. Each test then pushes further states: `waiting` with seconds left drives the countdown
 * view, and `end` swaps it for the result view. The first test checks that OK finishes with
 * RESULT_OK. The second checks that Call dials and that Clear removes the notifications.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.crash

import com.fenlevan.scorpionapp.Signin
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.Activity
import android.app.NotificationManager
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.dallarix.realsafetechnology.RSTUserGuard
import com.fenlevan.scorpionapp.CrashGeo
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.crashdetection.landing.CrashDetectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashTest : SigninStandInTest() {

    /**
     * Set by crashScreen. The second test uses it to post the monitoring notification, so
     * crashScreen must run before it.
     */
    private lateinit var landing: CrashDetectionFragment

    /** The engine reporting [state] to the app's user guard, as it does during a crash. */
    private fun guard(state: RSTUserGuard, remaining: Int = 0) =
        Injector.instance.rstManager!!.crashDetection.rstConfiguration.userGuard.realSafe(null, state, remaining)

    /** Signs in, opens the landing screen and fires an emergency; returns the crash screen it starts. */
    private fun crashScreen(): CrashActivity {
        Signin.signIn()
        val (menu, fragment) = CrashGeo.openInMenu(CrashDetectionFragment::class.java)
        landing = fragment
        // The test relies on this report to make the menu start CrashActivity; the next line
        // fetches that intent.
        guard(RSTUserGuard.activated)
        // Robolectric records started activities without launching them, so the screen is built by
        // hand from the recorded intent.
        return Robolectric.buildActivity(CrashActivity::class.java, CrashGeo.started(menu, CrashActivity::class.java)).setup().get()
    }

    @Test
    fun anEmergencyCountsDownAndOkCancels() {
        val screen = crashScreen()
        guard(RSTUserGuard.waiting, 30)
        // The guard update reaches the screen asynchronously, so the wait polls until the seconds
        // label reads 30.
        Signin.waitFor("the countdown") { screen.findViewById<TextView>(R.id.secondsLeft).text.toString() == "30" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.countdownContainer).visibility)
        val bar = screen.findViewById<ProgressBar>(R.id.progressBar)
        // With 30 seconds left, the bar must sit at three quarters of its max, using integer
        // division. For example, a max of 100 must give a progress of 75.
        assertEquals(bar.max * 3 / 4, bar.progress)

        screen.findViewById<View>(R.id.okButton).performClick()
        assertTrue(screen.isFinishing)
        // OK must close the screen and report RESULT_OK to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun whenTheCountdownEndsCallDialsAndClearRemovesTheNotifications() {
        val screen = crashScreen()
        // Posts one notification through the landing fragment so that Clear has something to
        // remove.
        landing.showNotification(true) // the monitoring notification
        guard(RSTUserGuard.end)
        // `end` must replace the countdown with the result view; the wait allows for the update
        // arriving asynchronously.
        Signin.waitFor("the end of the countdown") { screen.findViewById<View>(R.id.resultContainer).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.countdownContainer).visibility)

        screen.findViewById<View>(R.id.callButton).performClick()
        // Robolectric records the dial intent instead of running it; its data must be this tel
        // URI.
        assertEquals("tel:999", shadowOf(screen).nextStartedActivity.dataString)

        val notifications = shadowOf(screen.getSystemService(NotificationManager::class.java))
        // Exactly one notification exists before Clear: the one posted above.
        assertEquals(1, notifications.size())
        screen.findViewById<View>(R.id.clearButton).performClick()
        assertEquals(0, notifications.size())
        assertTrue(screen.isFinishing)
    }
}
