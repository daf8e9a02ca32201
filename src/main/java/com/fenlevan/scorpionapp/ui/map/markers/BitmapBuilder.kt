/*
 * Turns named drawable icons into map-marker bitmaps, sized from dimension resources in pixels.
 * Each public getter picks an icon name and a width and height and hands them to getBitmap, which
 * passes them to ImageUtils.resizeIcon. Nothing is cached, so every call builds a new bitmap. The
 * marker classes combine these results: CustomMapMarker draws speed text on them, and the position
 * and vehicle markers choose between them by status or state.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.util.ImageUtils

object BitmapBuilder {
    /**
     * Car icon, which paintCarMarker also uses for every vehicle type other than bike, van or HGV.
     */
    fun getCarBitmap(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_car_map", resources.getDimensionPixelSize(R.dimen.car_icon_width),
                resources.getDimensionPixelSize(R.dimen.car_icon_height))
    }

    fun getBikeBitmap(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_bike_map", resources.getDimensionPixelSize(R.dimen.bike_icon_width),
                resources.getDimensionPixelSize(R.dimen.bike_icon_height))
    }

    fun getHGVBitmap(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_hgv_map", resources.getDimensionPixelSize(R.dimen.hgv_icon_width),
                resources.getDimensionPixelSize(R.dimen.hgv_icon_height))
    }

    fun getVanBitmap(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_van_map", resources.getDimensionPixelSize(R.dimen.van_icon_width),
                resources.getDimensionPixelSize(R.dimen.van_icon_height))
    }

    /**
     * Speed badge in its default colour. paintCarMarker stacks it above the vehicle icon, and
     * paintSpeedMarker uses it alone behind the speed text.
     */
    fun getSpeedBitmap(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_speed_map", resources.getDimensionPixelSize(R.dimen.speed_icon_width),
                resources.getDimensionPixelSize(R.dimen.speed_icon_height))
    }

    /**
     * Blue badge at the same size as getSpeedBitmap, so the layout arithmetic in paintCarMarker
     * holds for either badge.
     */
    fun getSpeedBlueBitmap(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_speed_map_blue", resources.getDimensionPixelSize(R.dimen.speed_icon_width),
                resources.getDimensionPixelSize(R.dimen.speed_icon_height))
    }

    /**
     * PARKED, IGNITION and IDLE map to a square icon whose side is car_status_icon_height; any
     * other status, MOVING included, gives null.
     */
    fun getStatusMarker(context: Context, status: VehiclePosition.VehicleStatus): Bitmap? {
        val size = context.resources.getDimensionPixelSize(R.dimen.car_status_icon_height)
        return when(status) {
            VehiclePosition.VehicleStatus.PARKED -> BitmapBuilder.getBitmap(context, "icn_vehicle_details_parked", size, size)
            VehiclePosition.VehicleStatus.IGNITION -> BitmapBuilder.getBitmap(context, "icn_vehicle_details_ign", size, size)
            VehiclePosition.VehicleStatus.IDLE -> BitmapBuilder.getBitmap(context, "icn_vehicle_details_idl", size, size)
            else -> null
        }
    }

    /**
     * Square icon: start_journey_icon_height sets both its width and its height.
     */
    fun getStartMarker(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_journey_start",
                resources.getDimensionPixelSize(R.dimen.start_journey_icon_height),
                resources.getDimensionPixelSize(R.dimen.start_journey_icon_height))
    }

    fun getAlertMarker(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icon_alert", resources.getDimensionPixelSize(R.dimen.alert_icon_width),
                resources.getDimensionPixelSize(R.dimen.alert_icon_height))
    }

    /**
     * Uses the alert dimensions, so alarm and alert markers are the same size.
     */
    fun getAlarmMarker(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icon_alarm", resources.getDimensionPixelSize(R.dimen.alert_icon_width),
                resources.getDimensionPixelSize(R.dimen.alert_icon_height))
    }

    fun getEndMarker(context: Context): Bitmap {
        val resources = context.resources
        return getBitmap(context, "icn_journey_end",
                resources.getDimensionPixelSize(R.dimen.end_journey_icon_width),
                resources.getDimensionPixelSize(R.dimen.end_journey_icon_height))
    }

    /**
     * Every getter resolves its icon name at the requested pixel size here.
     */
    private fun getBitmap(context: Context, name: String, width: Int, height: Int): Bitmap {
        return ImageUtils.resizeIcon(context, name, width, height)
    }
}
