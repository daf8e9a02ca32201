// Stand-in for Google Play services location (com.google.android.gms.location): fused location
// runs inside the Play services app on a device, which Robolectric lacks. Written from the app's
// calls only. The client hands everything on to Android's LocationManager (GPS_PROVIDER) of the
// application context, so Robolectric's ShadowLocationManager of that LocationManager feeds it.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmField
    val API: Api = Api("LocationServices.API")

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext ?: context)
}

class LocationRequest {
    /**
     * Defaults to high accuracy; the library defaults to PRIORITY_BALANCED_POWER_ACCURACY.
     */
    var priority: Int = PRIORITY_HIGH_ACCURACY

    /** Wanted time between updates, in milliseconds. */
    var interval: Long = 60_000L

    /** Shortest time between updates, in milliseconds: never more often than this. */
    var fastestInterval: Long = 60_000L

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

/** The locations of one delivery, oldest first. */
class LocationResult(val locations: List<Location>)

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * Registers [callback] for GPS updates no closer together than the smaller of the request's
     * intervals, delivered on [looper] (null: the calling thread's looper). A callback registered
     * again replaces its earlier request. Fails (failed Task) without location permission.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        val target = looper ?: Looper.myLooper() ?: throw IllegalStateException("no looper on this thread; pass one")
        removeLocationUpdates(callback)
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) =
                callback.onLocationResult(LocationResult(listOf(location)))

            override fun onLocationChanged(locations: MutableList<Location>) =
                callback.onLocationResult(LocationResult(locations.toList()))
        }
        return try {
            // Priority is ignored and only the smaller interval is used; the library serves at
            // interval and caps delivery at fastestInterval.
            val minTime = minOf(request.interval, request.fastestInterval)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0f, listener, target)
            listeners[callback] = listener
            Task.succeeded(null)
        } catch (e: SecurityException) {
            Task.failed(e)
        } catch (e: IllegalArgumentException) {
            Task.failed(e)
        }
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Task.succeeded(null)
    }

    /** The GPS provider's last known location (null if none), or a failed Task without permission. */
    val lastLocation: Task<Location?>
        get() = try {
            Task.succeeded(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
        } catch (e: SecurityException) {
            Task.failed(e)
        }
}
