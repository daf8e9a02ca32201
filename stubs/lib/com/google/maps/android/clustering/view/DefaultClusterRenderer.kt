// Stand-in for the Google Maps Android utility library (clustering.view): the maps it works with
// need the Play services app on a device, which Robolectric lacks. Written from the app's calls
// only. Renders without animation: every run replaces the previous markers.
package com.google.maps.android.clustering.view

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

/**
 * Draws each cluster as one marker when [shouldRenderAsCluster] says so (options from
 * [onBeforeClusterRendered]), else one marker per item (options from [onBeforeClusterItemRendered]).
 */
@Suppress("UNUSED_PARAMETER")
open class DefaultClusterRenderer<T : ClusterItem>(
    context: Context,
    private val map: GoogleMap,
    clusterManager: ClusterManager<T>
) {
    private val clusterMarkers = LinkedHashMap<Marker, Cluster<T>>()
    private val itemMarkers = LinkedHashMap<Marker, T>()

    /** Sets the item's title and snippet, when it has them. */
    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
        item.title?.let { markerOptions.title(it) }
        item.snippet?.let { markerOptions.snippet(it) }
    }

    /** Nothing by default: the marker keeps the map's default look. */
    protected open fun onBeforeClusterRendered(cluster: Cluster<T>, markerOptions: MarkerOptions) {}

    /** True for more than one item. */
    protected open fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean = cluster.size > 1

    /** The marker drawn for [item] on its own, if any. */
    fun getMarker(item: T): Marker? = itemMarkers.entries.firstOrNull { it.value == item }?.key

    /** The cluster drawn as [marker], if any. */
    fun getCluster(marker: Marker): Cluster<T>? = clusterMarkers[marker]

    /** The item drawn as [marker], if any. */
    fun getClusterItem(marker: Marker): T? = itemMarkers[marker]

    internal fun render(clusters: Set<Cluster<T>>) {
        clear()
        for (cluster in clusters) {
            // Two items already make a cluster here by default; the library's renderer needs four.
            if (shouldRenderAsCluster(cluster)) {
                val options = MarkerOptions().position(cluster.position)
                // The library's default draws a size icon; here the marker stays plain.
                onBeforeClusterRendered(cluster, options)
                clusterMarkers[map.addMarker(options)] = cluster
            } else {
                for (item in cluster.items) {
                    val options = MarkerOptions().position(item.position)
                    onBeforeClusterItemRendered(item, options)
                    itemMarkers[map.addMarker(options)] = item
                }
            }
        }
    }

    internal fun clear() {
        (clusterMarkers.keys + itemMarkers.keys).forEach { it.remove() }
        clusterMarkers.clear()
        itemMarkers.clear()
    }
}
