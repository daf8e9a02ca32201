// Stand-in for the Google Maps Android utility library (clustering): the maps it works with need
// the Play services app on a device, which Robolectric lacks. Written from the app's calls only.
// Clustering is a plain grid: items whose map points fall in the same 100 dp square at the
// current zoom form one cluster; the renderer then draws each cluster as one marker or as one
// marker per item.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Mercator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import kotlin.math.floor

interface Cluster<T : ClusterItem> {
    val position: LatLng
    val items: Collection<T>
    val size: Int
}

/**
 * Keeps items and, on [cluster], groups them and hands the groups to [renderer]. Set it as the
 * map's camera-idle listener (re-clusters when the zoom has changed) and marker-click listener
 * (routes a click to the cluster or item listener; false when there is none).
 */
class ClusterManager<T : ClusterItem>(context: Context?, private val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    fun interface OnClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }

    private val itemList = mutableListOf<T>()
    private var clusteredZoom: Float? = null

    /** The items added so far. */
    val items: Collection<T> get() = itemList.toList()

    /** The groups of the last [cluster] run. */
    var clusters: Set<Cluster<T>> = emptySet()
        private set

    /** Draws the clusters; a new renderer takes the old one's markers off the map. */
    var renderer: DefaultClusterRenderer<T> = DefaultClusterRenderer(context ?: map.context, map, this)
        set(value) {
            field.clear()
            field = value
        }

    var clusterClickListener: OnClusterClickListener<T>? = null
        private set
    var clusterItemClickListener: OnClusterItemClickListener<T>? = null
        private set

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) {
        clusterClickListener = listener
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) {
        clusterItemClickListener = listener
    }

    fun addItems(items: Collection<T>) {
        itemList.addAll(items)
    }

    /** Forgets the items; their markers stay until the next [cluster]. */
    fun clearItems() {
        itemList.clear()
    }

    /** Groups the items at the current zoom and re-renders them. */
    fun cluster() {
        // This clusters and renders synchronously. The utility library does that work in
        // background tasks.
        val zoom = map.cameraPosition.zoom
        val world = Mercator.worldSizePx(zoom, map.density)
        val cellPx = CELL_DP * map.density
        val cells = LinkedHashMap<Pair<Long, Long>, MutableList<T>>()
        for (item in itemList) {
            val p = item.position
            val col = floor(Mercator.x(p.longitude) * world / cellPx).toLong()
            val row = floor(Mercator.y(p.latitude) * world / cellPx).toLong()
            cells.getOrPut(col to row) { mutableListOf() }.add(item)
        }
        clusters = cells.values.mapTo(LinkedHashSet()) { GridCluster(it) }
        clusteredZoom = zoom
        renderer.render(clusters)
    }

    override fun onCameraIdle() {
        if (map.cameraPosition.zoom != clusteredZoom) cluster()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        renderer.getCluster(marker)?.let { return clusterClickListener?.onClusterClick(it) ?: false }
        renderer.getClusterItem(marker)?.let { return clusterItemClickListener?.onClusterItemClick(it) ?: false }
        return false
    }

    private companion object {
        const val CELL_DP = 100f
    }
}

private class GridCluster<T : ClusterItem>(override val items: List<T>) : Cluster<T> {
    /**
     * Here this is the mean of the item positions. The library centres a cluster on one of its
     * items.
     */
    override val position: LatLng =
        LatLng(items.sumOf { it.position.latitude } / items.size, items.sumOf { it.position.longitude } / items.size)

    override val size: Int get() = items.size

    override fun toString(): String = "Cluster{position=$position, size=$size}"
}
