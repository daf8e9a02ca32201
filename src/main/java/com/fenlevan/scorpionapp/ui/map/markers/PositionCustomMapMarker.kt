/*
 * Builds Google Maps marker options for one recorded position, shown as a journey start icon, a
 * journey end icon or a live position marker. getMarkerOptions switches on the type given at
 * construction. Its bitmaps come from BitmapBuilder or from the speed painting inherited from
 * CustomMapMarker.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.fenlevan.scorpionapp.data.models.VehiclePosition

class PositionCustomMapMarker(val position: VehiclePosition, private val type: PositionCustomMapMarkerType) : CustomMapMarker() {
    enum class PositionCustomMapMarkerType {
        POSITION,
        START,
        END
    }

    fun getMarkerOptions(context: Context): MarkerOptions {
        return when(type) {
            // Start and end markers are flat and unrotated, and they keep the default anchor.
            PositionCustomMapMarker.PositionCustomMapMarkerType.START -> {
                MarkerOptions()
                        .position(LatLng(position.lat, position.lng))
                        .flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapBuilder.getStartMarker(context)))
            }
            PositionCustomMapMarker.PositionCustomMapMarkerType.END -> {
                MarkerOptions()
                        .position(LatLng(position.lat, position.lng))
                        .flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapBuilder.getEndMarker(context)))
            }
            else -> {
                var bitmap: Bitmap?
                var angle:Float = 0f
                // A stationary status shows its status icon unrotated. A moving position gets the
                // speed badge turned by bearing minus 90, so a bearing of 90 gives rotation 0 and
                // a bearing of 180 gives 90.
                if (position.getStatus() != VehiclePosition.VehicleStatus.MOVING) {
                    bitmap = BitmapBuilder.getStatusMarker(context, position.getStatus())
                } else {
                    bitmap = CustomMapMarker.paintSpeedMarker(context, position)
                    angle = (position.bearing - 90).toFloat()
                }

                // Anchored three quarters of the way down the icon, the same as
                // VehicleCustomMapMarker.
                MarkerOptions()
                        .position(LatLng(position.lat, position.lng))
                        .flat(true)
                        .rotation(angle)
                        .anchor(0.5f, 0.75f)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
            }
        }
    }

}
