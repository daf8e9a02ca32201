package com.fenlevan.scorpionapp.ui.util.extensions

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Camera moves shared by the map screens.
 */
interface ZoomableMap {

    /**
     * Zooms to the device's last known location; does nothing when there is none.
     */
    fun zoomToCurrentLocation(activity: Activity, googleApiClient: GoogleApiClient, map: GoogleMap) {
        // The location arrives in a callback, so the zoom happens there.
        getCurrentLocation(activity, googleApiClient) { location ->
            location?.let { zoomToLocation(LatLng(it.latitude, it.longitude), 10f, map) }
        }
    }

    /**
     * Fits the bounds into a screen-sized box with a margin of a tenth of the screen width.
     */
    fun zoomToBounds(activity: Activity, bounds: LatLngBounds, map: GoogleMap) {
        val metrics = activity.resources.displayMetrics
        // For example, a 1080 px wide screen gives a 108 px margin.
        val padding = metrics.widthPixels / 10
        // Passing the width and height lets this run before the map view has been laid out.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, padding))
    }

    fun zoomToLocation(location: LatLng, zoom: Float, map: GoogleMap) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom))
    }

    /**
     * Gives the last known location, or null when the client is not connected, location permission
     * is missing or no location is known.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(activity: Activity, googleApiClient: GoogleApiClient, onLocation: (Location?) -> Unit) {
        // Checked first, so lastLocation is never requested without the permission. This is why
        // the lint warning is suppressed.
        if (!googleApiClient.isConnected ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            onLocation(null)
            return
        }
        // Failure also gives null, so onLocation is called exactly once on every path.
        LocationServices.getFusedLocationProviderClient(activity).lastLocation
            .addOnSuccessListener { onLocation(it) }
            .addOnFailureListener { onLocation(null) }
    }
}
