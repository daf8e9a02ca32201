/*
 * Posts a persistent, high-importance notification whose tap target is an intent for RSTService,
 * creating its channel first on Android 8 and later. Each call reuses notification id 1, so it
 * replaces whatever this function posted before.
 */
package com.fenlevan.melratec.crashdetection.extensions

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.fenlevan.melratec.crashdetection.RSTService

fun Context.sendOngoingNotification(
    title: String,
    text: String,
    icon: Int,
    muted: Boolean = false,
    channelId: String,
    channelTitle: String
) {
    val resultIntent = Intent(this, RSTService::class.java)
    val pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)

    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist only from API 26; re-creating an existing channel id keeps the importance it
    // first got.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        val notificationChannel = NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(notificationChannel)
    }

    val notificationBuilder = NotificationCompat.Builder(this, channelId)
    // Muted notifications get no default sound, vibration or lights.
    if(!muted) {

        notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
    }
    notificationBuilder.setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(icon)
        .setTicker(title)
        .setContentTitle(title)
        .setContentText(text)
        .setOngoing(true)
        .setContentIntent(pending)
    val notification = notificationBuilder.build()
    // Assigning flags replaces every flag the builder set, so only the ongoing flag remains.
    notification.flags = Notification.FLAG_ONGOING_EVENT
    notificationManager.notify(1, notification)
}
