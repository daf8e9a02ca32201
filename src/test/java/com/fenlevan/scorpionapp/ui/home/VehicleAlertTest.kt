/*
 * Follows a pushed vehicle alert to its answer on the server. push() builds a messaging intent for
 * vehicle 101 that carries an alertId, then starts NotificationHandlerService with it. One test
 * answers through the dialog on the menu screen, and the other fires the notification's second
 * action. Each then waits until the matching alert event on the server has a confirmed flag, and
 * checks its value.
 */
package com.fenlevan.scorpionapp.ui.home

import com.fenlevan.scorpionapp.Signin.signIn
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.TrayGarage.startScreen
import com.fenlevan.scorpionapp.ui.NotificationHandlerService
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.google.firebase.messaging.FirebaseMessagingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VehicleAlertTest : SigninStandInTest() {

    /**
     * first throws if no event has this id, so an unknown id fails the test instead of yielding
     * null.
     */
    private fun event(id: Int): JSONObject {
        val all = server.state().getJSONArray("alert_events")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getInt("alert_event_id") == id }
    }

    private fun push(alertId: String) {
        // The extras travel as the message's data fields: alertId picks the alert event, and
        // vehicleId is fixed at 101.
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("alertId", alertId).putExtra("vehicleId", "101")
        // create followed by startCommand with flags 0 and start id 1 runs the service's command
        // handling on the intent.
        Robolectric.buildService(NotificationHandlerService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aPushedAlertIsConfirmedFromTheHomeDialog() {
        signIn("alice@acme.example", "alice-pass")
        startScreen(MenuActivity::class.java)
        push("501")
        // The dialog must appear on the menu screen started above. Its positive button is the
        // confirm answer.
        waitFor("the alert dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the confirmation") { event(501).has("confirmed") }
        assertTrue(event(501).getBoolean("confirmed"))
    }

    @Test
    fun theNotificationsDenyActionReachesTheServerWithItsAlertId() {
        signIn("alice@acme.example", "alice-pass")
        startScreen(MenuActivity::class.java)
        push("502")
        val app = RuntimeEnvironment.getApplication()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // actions[1] is the notification's second action. Sending its PendingIntent must reach the
        // server with alert 502.
        notification.actions[1].actionIntent.send()
        waitFor("the denial") { event(502).has("confirmed") }
        assertEquals(false, event(502).getBoolean("confirmed"))
    }
}
