// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging.FirebaseMessagingService),
// which no registry reachable here serves. Written only from the app's calls
// (ui/NotificationHandlerService.kt overrides onMessageReceived), not from the library's source.
// There is no push connection: whoever plays the host starts the service with an Intent, as the
// system would, and the message is handed to onMessageReceived on the calling (main) thread.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    /** A push message arrived; the app overrides this. */
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    /** The registration token changed; the app may override this. */
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Host delivery: an Intent with action [ACTION_MESSAGING_EVENT] carries the message's data as
     * its extras; one with action [ACTION_NEW_TOKEN] carries the token in [EXTRA_TOKEN].
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // This runs on the main thread here. Firebase calls onMessageReceived on a background
            // thread.
            ACTION_MESSAGING_EVENT -> onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
            ACTION_NEW_TOKEN -> intent.getStringExtra(EXTRA_TOKEN)?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        /** The action a manifest's intent-filter names for this service. */
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        /** This stand-in's own action for a new token. */
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        const val EXTRA_TOKEN = "token"
    }
}
