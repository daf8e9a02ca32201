/*
 * Feeds intents straight to NotificationHandlerService under Robolectric and checks what it leaves
 * behind: a posted notification with two action intents, a broadcast, and a stored push token.
 * Each test goes through deliver, which first checks that the manifest routes the messaging-event
 * action for this package to that service, then builds the service and runs one start command with
 * the intent.
 */
package com.fenlevan.scorpionapp.ui

import android.app.NotificationManager
import android.content.Intent
import com.fenlevan.scorpionapp.R
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHandlerServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Delivers an intent to the service the manifest names for it, as the host does. */
    private fun deliver(intent: Intent) {
        val event = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.packageName)
        // resolveService returns null when no service in the package declares the messaging-event
        // filter, and the !! then fails the test.
        val declared = app.packageManager.resolveService(event, 0)!!.serviceInfo.name
        assertEquals(NotificationHandlerService::class.java.name, declared)
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1, both on the test thread.
        Robolectric.buildService(NotificationHandlerService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aPushMessageIsPostedWithConfirmAndDenyAndAnnounced() {
        deliver(Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("alertId", "301").putExtra("vehicleId", "101"))

        // The alert is expected under notification id 0; if nothing was posted there, the !!
        // fails.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(0)!!
        assertEquals(listOf(app.getString(R.string.push_notification_alert_confirm), app.getString(R.string.push_notification_alert_deny)),
            notification.actions.map { it.title.toString() })
        // savedIntent is the Intent wrapped by the action's PendingIntent, so the action and
        // alertId a tap would send are checked without firing it.
        val confirm = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals("broadcast_alert_confirm" to "301", confirm.action to confirm.getStringExtra("alertId"))
        assertEquals("broadcast_alert_deny", shadowOf(notification.actions[1].actionIntent).savedIntent.action)

        // single() fails if the received broadcast was sent twice or not at all.
        val received = shadowOf(app).broadcastIntents.single { it.action == "broadcast_alert_received" }
        assertEquals("301" to "101", received.getStringExtra("alertId") to received.getStringExtra("vehicleId"))
    }

    @Test
    fun aNewTokenIsKeptForTheNextSignIn() {
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "token-7"))
        assertEquals("token-7", Injector.instance.settings.fcmToken)
    }
}
