/*
 * Groups vehicle markers on a Google map with a ClusterManager and zooms to fit a cluster when it
 * is tapped. onMapReady creates the manager and its renderer, routes the map's camera-idle and
 * marker-click events to it, and only then lets the parent set up the map. The other methods all
 * use that manager, so they must not run before onMapReady.
 */
package com.fenlevan.scorpionapp.ui.map

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker

class ClusteredCustomMapFragment : CustomMapFragment() {

    /**
     * Set only in onMapReady; any access before that throws.
     */
    private lateinit var clusterManager: ClusterManager<VehicleCustomMapMarker>

    override fun onMapReady(googleMap: GoogleMap) {
        clusterManager = ClusterManager<VehicleCustomMapMarker>(context, googleMap)
        clusterManager.renderer = CustomClusterRenderer(context!!, googleMap, clusterManager)
        // Re-clusters each time the camera stops, so groups split or merge as the zoom changes.
        googleMap.setOnCameraIdleListener(clusterManager)
        googleMap.setOnMarkerClickListener(clusterManager)
        clusterManager.setOnClusterClickListener {
            // Zoom the camera so that every item of the tapped cluster is visible
            val builder = LatLngBounds.Builder()
            // Feeds each item's position into the builder so the bounds cover the whole cluster.
            it.items.map { item -> item.position }.map { position -> builder.include(position) }
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            // Padding is a quarter of the screen width, e.g. 270 px on a 1080 px wide screen.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, (width * 0.25).toInt()))
            // True marks the tap as handled, so the map skips its default marker behaviour.
            return@setOnClusterClickListener true
        }
        super.onMapReady(googleMap)
    }

    override fun setOnItemClickListener(onItemClickedListener: (item: Any) -> Unit) {
        clusterManager.setOnClusterItemClickListener {
            onItemClickedListener(it)
            // False lets the map go on with its default handling of the marker tap.
            false
        }
    }

    fun drawMarkers(markers: List<VehicleCustomMapMarker>) {
        clusterManager.addItems(markers)
        // Without cluster() the new items do not show until the next re-cluster.
        clusterManager.cluster()
    }

    fun clearClusterMarkers() {
        clusterManager.clearItems()
    }
}
