/*
 * Builds a Google API client with the location API as soon as it is constructed, connects it, and
 * calls onClientConnected each time the connection is established; suspensions are ignored.
 */
package com.fenlevan.scorpionapp.ui.util

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

class GoogleAPIClientWrapper(val context: Context, val onClientConnected: () -> Unit) : GoogleApiClient.ConnectionCallbacks {

    val googleApiClient = GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()

    init {
        googleApiClient.connect()
    }

    override fun onConnected(bundle: Bundle?) {
        onClientConnected()
    }

    override fun onConnectionSuspended(i: Int) {

    }

}
