/*
 * Adapts a Vehicle to the clustering ClusterItem interface and fills in marker options for it.
 * setMarkerOptions writes into the MarkerOptions it is given instead of returning new ones.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterItem
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.domain.modelextensions.getPosition

class VehicleCustomMapMarker(val vehicle: Vehicle) : CustomMapMarker(), ClusterItem {

    fun setMarkerOptions(context: Context, markerOptions: MarkerOptions) {
        var bitmap: Bitmap?
        var angle:Float = 0f
        // Alarm state "ALM" is checked before alert state "ALT", and both icons stay unrotated.
        // Past these two checks the code requires a non-null position.
        if (vehicle.position?.state == "ALM") {
            bitmap = BitmapBuilder.getAlarmMarker(context)
        } else if (vehicle.position?.state == "ALT") {
            bitmap = BitmapBuilder.getAlertMarker(context)
        } else {
            if (vehicle.position!!.getStatus() != VehiclePosition.VehicleStatus.MOVING) {
                bitmap = BitmapBuilder.getStatusMarker(context, vehicle.position!!.getStatus())
            } else {
                // Only a moving vehicle is rotated, by bearing minus 90, which matches the
                // counter-rotation of its speed text.
                angle = (vehicle.position!!.bearing - 90).toFloat()
                bitmap = CustomMapMarker.paintCarMarker(context, vehicle)
            }
        }

        markerOptions.position(LatLng(vehicle.position!!.lat, vehicle.position!!.lng))
            .flat(true)
            .rotation(angle)
            .anchor(0.5f, 0.75f)
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
    }

    // ClusterItem protocol methods
    override fun getPosition(): LatLng {
        return vehicle.getPosition()
    }

    /**
     * Clustered items have no title or snippet.
     */
    override fun getTitle(): String? {
        return null
    }

    override fun getSnippet(): String? {
        return null
    }
}
