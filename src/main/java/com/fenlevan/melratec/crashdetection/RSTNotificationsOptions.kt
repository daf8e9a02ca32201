package com.fenlevan.melratec.crashdetection

/**
 * Notifications options
 */
data class RSTNotificationsOptions(
        val channelId: String,
        val channelTitle: String,
        val notificationTitle: String,
        val ttsText: String
)
