/*
 * Receives push messages and turns each into an alert notification with confirm and deny actions,
 * then announces the alert with a broadcast. A new push token is stored in settings rather than
 * used here. Each message's alertId and vehicleId are carried in every intent it builds. On
 * Android O and later the alert channel is registered before posting, since the system drops
 * notifications aimed at a channel that does not exist.
 */
package com.fenlevan.scorpionapp.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.createIntent
import org.jetbrains.anko.internals.AnkoInternals

class NotificationHandlerService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // Kept for the next sign-in, which sends it to the server as fcm_token.
        Injector.getInstance().settings.fcmToken = token
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("DEBUG", "NOTIFICATION: $remoteMessage")
        val alertId = remoteMessage.data["alertId"]
        // Either value is null when the message lacks that key.
        val vehicleId = remoteMessage.data["vehicleId"]

        // With FLAG_UPDATE_CURRENT, a later message replaces the extras held by a matching pending
        // intent, so the buttons act on the newest alert.
        val confirmIntent = PendingIntent.getBroadcast(this, 0, AnkoInternals.createIntent("broadcast_alert_confirm", "alertId" to alertId, "vehicleId" to vehicleId), PendingIntent.FLAG_UPDATE_CURRENT)
        val denyIntent = PendingIntent.getBroadcast(this, 0, AnkoInternals.createIntent("broadcast_alert_deny", "alertId" to alertId, "vehicleId" to vehicleId), PendingIntent.FLAG_UPDATE_CURRENT)

        // Build the notification
        val builder = Notification.Builder(this)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.icn_alert_notification)
                .addAction(R.drawable.flag_transparent, getString(R.string.push_notification_alert_confirm), confirmIntent)
                .addAction(R.drawable.flag_transparent, getString(R.string.push_notification_alert_deny), denyIntent)
        // Channel ids exist only from Android O, and this id must match the channel registered
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("scorpion_alerts_notifications")
        }

        val notification = builder.build()

        // Registering an id that already exists does not add a second channel; it only updates the
        // name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.notification_channel_name)
            val description = getString(R.string.notification_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("scorpion_alerts_notifications", name, importance)
            channel.description = description

            // Register the channel with the system
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // Send Notification
        val notificationManager = NotificationManagerCompat.from(this)
        // The fixed id 0 makes each new alert replace the previous one instead of stacking them.
        notificationManager.notify(0, notification)

        // Send behavior broadcast
        sendBroadcast(AnkoInternals.createIntent("broadcast_alert_received", "alertId" to alertId, "vehicleId" to vehicleId))
    }
}
