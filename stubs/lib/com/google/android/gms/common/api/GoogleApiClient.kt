// Stand-in for Google Play services api client (com.google.android.gms.common.api): the real
// client connects to the Play services app on a device, which Robolectric lacks. Written from the
// app's calls only. connect() always succeeds: onConnected is posted on the main looper.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/** Names an API a client is built for (for example LocationServices.API). */
class Api internal constructor(val name: String) {
    override fun toString(): String = name
}

class GoogleApiClient private constructor(
    val context: Context,
    private val apis: List<Api>,
    private val connectionCallbacks: List<ConnectionCallbacks>
) {
    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(i: Int)
    }

    class Builder(private val context: Context) {
        private val apis = mutableListOf<Api>()
        private val callbacks = mutableListOf<ConnectionCallbacks>()

        fun addApi(api: Api): Builder = apply { apis.add(api) }

        fun addConnectionCallbacks(listener: ConnectionCallbacks): Builder = apply { callbacks.add(listener) }

        fun build(): GoogleApiClient {
            check(apis.isNotEmpty()) { "must call addApi() to add at least one API" }
            return GoogleApiClient(context, apis.toList(), callbacks.toList())
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    var isConnected: Boolean = false
        private set

    private var isConnecting: Boolean = false

    /** Starts connecting; the callbacks' onConnected(null) runs on the main looper. */
    fun connect() {
        if (isConnected || isConnecting) return
        isConnecting = true
        mainHandler.post {
            isConnecting = false
            isConnected = true
            connectionCallbacks.forEach { it.onConnected(null) }
        }
    }

    /** Drops the connection, or a connect() still pending. */
    fun disconnect() {
        mainHandler.removeCallbacksAndMessages(null)
        isConnecting = false
        isConnected = false
    }
}
