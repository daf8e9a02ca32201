/*
 * Hosts a Google map inside a child SupportMapFragment and offers the host camera, click and
 * geocoding helpers around it. onCreateView picks the ready listener from the activity or parent
 * fragment, restores any saved camera and requests the map asynchronously. onMapReady then
 * configures the map, applies the map style from settings, restores the camera and sets up the
 * location permission flow. When permission is granted, the location client wrapper is built, and
 * its callback enables the my-location layer, zooms to the user only if no camera was restored,
 * and notifies the listener. gMap stays null until onMapReady, so most helpers silently do nothing
 * before then.
 */
package com.fenlevan.scorpionapp.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.GoogleAPIClientWrapper
import com.fenlevan.scorpionapp.ui.util.extensions.ZoomableMap
import com.fenlevan.scorpionapp.ui.util.extensions.text
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import org.jetbrains.anko.doAsync
import java.io.IOException
import java.util.Locale

open class CustomMapFragment : Fragment(), OnMapReadyCallback, ZoomableMap {

    interface OnMapReadyListener {
        fun onMapReady(customMapFragment: CustomMapFragment)
    }

    /**
     * Camera restored from the saved state bundle; when it is non-null, the first zoom to the
     * current location is skipped.
     */
    var savedCameraPosition: CameraPosition? = null
        internal set

    private val settingsManager: SettingsManager = Injector.getInstance().settings

    private lateinit var locationPermissionChecker: LocationPermissionChecker

    private lateinit var googleApiClientWrapper: GoogleAPIClientWrapper
    var gMap: GoogleMap? = null
        private set

    var onMapReadyListener: OnMapReadyListener? = null

    /**
     * Map type chosen from settings; setting it also pushes the value to the map once one exists,
     * and onMapReady applies it to a map that was not ready earlier.
     */
    private var mapType: Int = 0
        set(value) {
            field = value
            gMap?.let {
                it.mapType = value
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_custom_map, container, false)

        // Reads the same "key" entry that onSaveInstanceState writes, so a recreated fragment
        // keeps its camera.
        savedCameraPosition = savedInstanceState?.getParcelable("key")
        if (activity is OnMapReadyListener) {
            onMapReadyListener = activity as OnMapReadyListener
        } else if (parentFragment is OnMapReadyListener) {
            onMapReadyListener = parentFragment as OnMapReadyListener
        } else {
            Log.e("ERROR", "The activity $activity must implement OnMapReadyListener")
        }

        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        return view
    }

    fun refreshMapType() {
        gMap ?: return
        // Assigns only when the style differs, so the map type is not re-applied to the map
        // needlessly.
        if (mapType != getMapStyle(settingsManager.mapStyle, requireActivity())) {
            mapType = getMapStyle(settingsManager.mapStyle, requireActivity())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        gMap?.let {
            outState.putParcelable("key", it.cameraPosition)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.isIndoorEnabled = false

        gMap = googleMap

        mapType = getMapStyle(settingsManager.mapStyle, requireActivity())
        // Applied before the location callbacks run, so a restored view wins over zooming to the
        // user.
        savedCameraPosition?.let { gMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(it)) }

        // Set on click listener for the button
        requireView().findViewById<Button>(R.id.givePermissions).setOnClickListener { locationPermissionChecker.requestPermissions() }

        // First lambda runs on grant and hides the permission banner; the second runs on denial,
        // shows an error toast and shows the banner again.
        locationPermissionChecker = LocationPermissionChecker(this, {
            requireView().findViewById<RelativeLayout>(R.id.needLocationPermission)?.setVisible(false)
            activity?.let {
                googleApiClientWrapper = GoogleAPIClientWrapper(it) {
                    setLocationEnabled()

                    // Only a fresh start, with no restored camera, jumps to the user's position.
                    if (savedCameraPosition == null) {
                        zoomToCurrentLocation()
                    }

                    // The listener is told the map is ready only from the wrapper's callback,
                    // after location has been enabled.
                    onMapReadyListener?.onMapReady(this)
                }
            }
        }, {
            DropdownToast.show(DropdownToast.ERROR, "Permission denied")
            requireView().findViewById<RelativeLayout>(R.id.needLocationPermission)?.setVisible(true)
        })
    }

    @SuppressLint("MissingPermission")
    internal fun setLocationEnabled() {
        // Returns when the fragment is detached, since the permission check needs a context.
        val context = context ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gMap?.isMyLocationEnabled = true
        }
    }

    fun resetCamera() {
        // Changes only the zoom to 10 and keeps the current camera target.
        gMap?.animateCamera(CameraUpdateFactory.zoomTo(10f))
    }

    fun moveCamera(position: LatLng, zoom: Float) {
        gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom))
    }

    fun setOnMapClickListener(onMapClickedListener: () -> Unit) {
        gMap?.setOnMapClickListener { onMapClickedListener() }
    }

    open fun setOnItemClickListener(onItemClickedListener: (Any) -> Unit) {
        gMap?.setOnMarkerClickListener {
            onItemClickedListener(it)
            // Returning false lets the map's default marker handling still run after the callback.
            false
        }
    }

    fun zoomToCurrentLocation() {
        activity ?: return
        googleApiClientWrapper.googleApiClient ?: return
        gMap ?: return
        zoomToCurrentLocation(requireActivity(), googleApiClientWrapper.googleApiClient, gMap!!)
    }

    fun zoomToBounds(bounds: LatLngBounds) {
        gMap ?: return
        activity ?: return
        zoomToBounds(requireActivity(), bounds, gMap!!)
    }

    fun moveToAddress(address: String) {
        val geocoder = Geocoder(context, Locale.getDefault())
        try {
            // Asks for at most one match; an empty list leaves the camera where it is.
            val addressList = geocoder.getFromLocationName(address, 1)
            if (addressList.isNotEmpty()) {
                val location = LatLng(addressList[0].latitude, addressList[0].longitude)
                zoomToLocation(location, 10F, gMap!!)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getCountryCode(completion: (String?) -> Unit) {
        // Each early exit still calls completion with null, so the caller is not left without an
        // answer in these cases.
        activity ?: return completion(null)
        // The wrapper is built only once location is granted.
        if (!::googleApiClientWrapper.isInitialized) return completion(null)
        googleApiClientWrapper.googleApiClient ?: return completion(null)

        getCurrentLocation(requireActivity(), googleApiClientWrapper.googleApiClient) { location ->
            location?.let {
                // Reverse geocoding runs on a background thread, so completion is called off the
                // main thread in this branch.
                doAsync {
                    val address = try {
                        // first() throws on an empty result; the catch turns that, like any
                        // geocoder error, into a null country code.
                        Geocoder(requireActivity()).getFromLocation(location.latitude, location.longitude, 1).first()
                    } catch (e: Exception) { null }
                    completion(address?.countryCode)
                }
            } ?: completion(null)
        }
    }

    companion object {
        /**
         * Matches the stored style name against four string resources; any other name falls back
         * to MAP_TYPE_NORMAL.
         */
        fun getMapStyle(name: String, context: Context): Int =  when(name) {
            R.string.account_maps_normal.text -> GoogleMap.MAP_TYPE_NORMAL
            R.string.account_maps_satellite.text -> GoogleMap.MAP_TYPE_SATELLITE
            R.string.account_maps_hybrid.text -> GoogleMap.MAP_TYPE_HYBRID
            R.string.account_maps_terrain.text -> GoogleMap.MAP_TYPE_TERRAIN
            else -> GoogleMap.MAP_TYPE_NORMAL
        }
    }
}
