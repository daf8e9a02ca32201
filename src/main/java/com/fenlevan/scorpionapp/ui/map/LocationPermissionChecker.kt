package com.fenlevan.scorpionapp.ui.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.Fragment
import org.jetbrains.anko.startActivity

/**
 * Starts the permission flow as soon as it is constructed; exactly one of success or failure runs,
 * once per request, when the permission screen broadcasts its result.
 */
class LocationPermissionChecker(private val fragment: Fragment, private val success: () -> Unit, private val failure: () -> Unit) {
    companion object {
        const val MY_PERMISSIONS_REQUEST_LOCATION = 99
        const val BROADCAST_PERMISSIONS_GRANTED = "permissions_granted"
        const val BROADCAST_PERMISSIONS_DENIED = "permissions_denied"
    }

    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BROADCAST_PERMISSIONS_GRANTED -> success.invoke()
                BROADCAST_PERMISSIONS_DENIED -> failure.invoke()
            }

            // Unregisters after each result so a later broadcast cannot invoke the callbacks
            // again; requestPermissions listens anew for the next one.
            fragment.context?.unregisterReceiver(this)
            listening = false
        }
    }

    private var listening = false

    init {
        requestPermissions()
    }

    protected fun finalize() {
        if (listening) fragment.context?.unregisterReceiver(receiver)
    }

    fun requestPermissions() {
        if (!listening) fragment.context?.let {
            // The same receiver is registered under two filters, one per outcome; the action is
            // told apart in onReceive.
            it.registerReceiver(receiver, IntentFilter(BROADCAST_PERMISSIONS_GRANTED), Context.RECEIVER_NOT_EXPORTED)
            it.registerReceiver(receiver, IntentFilter(BROADCAST_PERMISSIONS_DENIED), Context.RECEIVER_NOT_EXPORTED)
            listening = true
        }
        // Does nothing if the fragment is not attached to an activity, so neither callback would
        // then run.
        fragment.activity?.startActivity<LocationPermissionsActivity>()
    }
}
