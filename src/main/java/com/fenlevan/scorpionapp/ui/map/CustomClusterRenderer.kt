/*
 * Draws the markers for the cluster manager. A single vehicle gets the marker options the item
 * sets for itself. A cluster gets a resized icon with its item count written in the middle, red
 * above 15 items and orange otherwise. Any group of two or more items is drawn as a cluster.
 */
package com.fenlevan.scorpionapp.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker
import com.fenlevan.scorpionapp.ui.util.ImageUtils
import com.fenlevan.scorpionapp.ui.util.extensions.color

class CustomClusterRenderer(private val mContext: Context, map: GoogleMap, clusterManager: ClusterManager<VehicleCustomMapMarker>) : DefaultClusterRenderer<VehicleCustomMapMarker>(mContext, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: VehicleCustomMapMarker, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        item.setMarkerOptions(mContext, markerOptions)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<VehicleCustomMapMarker>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        // The colour depends on size: 16 items give the red icon, 15 the orange one.
        val baseMapMarker = if (cluster.items.size > 15) "icn_map_cluster_red" else "icn_map_cluster_orange"
        val markerIcon = ImageUtils.resizeIcon(mContext, baseMapMarker, mContext.resources.getDimensionPixelSize(R.dimen.cluster_icon_width), mContext.resources.getDimensionPixelSize(R.dimen.cluster_icon_width))
        // Canvas can only draw on a mutable bitmap, so the resized icon is copied into one first.
        val frontIcon = markerIcon.copy(Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(frontIcon)

        val paint = Paint().apply {
            textAlign = Paint.Align.CENTER
            typeface = Typeface.createFromAsset(mContext.assets, "fonts/SF-Pro-Display-Regular.otf")
            // The text is a third of the icon width, e.g. 30 px on a 90 px icon.
            textSize = (canvas.width / 3).toFloat()
            color = R.color.md_white_1000.color
        }

        val xPos = canvas.width / 2
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs.
        // With height 90, ascent -22 and descent 6, the baseline is 45 + 8 = 53.
        val yPos = (canvas.height / 2 - (paint.descent() + paint.ascent()) / 2).toInt()
        canvas.drawText(cluster.size.toString(), xPos.toFloat(), yPos.toFloat(), paint)
        val clusterIcon = BitmapDescriptorFactory.fromBitmap(frontIcon)

        markerOptions.icon(clusterIcon)
    }

    override fun shouldRenderAsCluster(cluster: Cluster<VehicleCustomMapMarker>): Boolean {
        // A single item is drawn with its own marker, never as a cluster icon.
        return cluster.size > 1
    }
}
