package com.fenlevan.melratec.crashdetection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger

/**
 * Service messenger
 */
class RSTServiceMessenger(private val context: Context) {

    /**
     * Flag for is bound and messenger available
     */
    private var isBound = false

    /**
     * Service messenger
     */
    var service: Messenger? = null

    /**
     * Define a ServiceConnection
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The qualified this is needed because the parameter named service hides the property
            // here.
            this@RSTServiceMessenger.service = Messenger(service)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // With service null, start and stop send nothing until the service connects again.
            service = null
        }
    }

    /**
     * Bind to service
     */
    fun bindToService() {
        Intent(context, RSTService::class.java).also { intent ->
            intent.putExtra("brand", RSTManager.instance.brand)
            val notificationOptions = RSTManager.instance.notificationOptions
            intent.putExtra("channelId", notificationOptions.channelId)
            intent.putExtra("channelTitle", notificationOptions.channelTitle)
            intent.putExtra("ttsText", notificationOptions.ttsText)
            // The service reads this extra as its notification text and replaces "_seconds" in it
            // with the countdown value.
            intent.putExtra(
                    "notificationText",
                    notificationOptions.notificationTitle
            )
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            // The flag is set whatever bindService returns; it stops unbindFromService from
            // unbinding more than once.
            isBound = true
        }
    }

    /**
     * Unbind from service
     */
    fun unbindFromService() {
        if (isBound) {
            context.unbindService(connection)
            isBound = false
        }
    }

    /**
     * Start all in RST Service
     */
    fun start() {
        // Create a Message
        val msg = Message.obtain(null, RSTService.START_SOUNDS, 0, 0)
        // Send the Message to the Service
        msg.replyTo = service
        // Before the connection is made service is null, so the message is dropped without any
        // error.
        service?.send(msg)
    }

    /**
     * Stop all in RST Service
     */
    fun stop() {
        // Create a Message
        val msg = Message.obtain(null, RSTService.STOP_SOUNDS, 0, 0)
        // Send the Message to the Service
        msg.replyTo = service
        service?.send(msg)
    }
}
