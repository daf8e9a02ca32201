/*
 * Fills the vehicle details body from one vehicle's latest position: direction, engine state, a
 * status icon with a speed or status label, and a location line. setVehicle records the vehicle in
 * a field. An address lookup started for that vehicle writes its result only if no other vehicle
 * has been set since. Child views are looked up by id on each call, so their layout must already
 * be inside this view.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.GeocodingRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.toOnOff

class VehicleTrayBody @JvmOverloads constructor(context: Context, attrs: AttributeSet)
    : RelativeLayout(context, attrs) {

    private var vehicle: Vehicle? = null

    /**
     * The position must be non-null. position!! throws before the field is updated, so a vehicle
     * without a position leaves the previous one recorded.
     */
    fun setVehicle(vehicle: Vehicle) {
        val p = vehicle.position!!
        this.vehicle = vehicle
        findViewById<TextView>(R.id.direction).text = p.getDirection().name
        findViewById<TextView>(R.id.engine).text = p.engine.toOnOff()
        // The status picks both the icon and the speed text. Only MOVING can show a number, and
        // the other three listed statuses show a fixed label from resources.
        when (p.getStatus()) {
            VehiclePosition.VehicleStatus.MOVING -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_speed))
                // The showSpeed setting is read on every call, so a change to it applies from the
                // next setVehicle.
                findViewById<TextView>(R.id.speed).text = if (Injector.instance.settings.showSpeed) {
                    UnitsUtils.formatSpeed(vehicle.position!!.speed)
                } else {
                    "M"
                }
            }
            VehiclePosition.VehicleStatus.IGNITION -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_ign))
                findViewById<TextView>(R.id.speed).text = resources.getString(R.string.vehicle_details_ignition)
            }
            VehiclePosition.VehicleStatus.IDLE -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_idl))
                findViewById<TextView>(R.id.speed).text = resources.getString(R.string.vehicle_details_idle)
            }
            VehiclePosition.VehicleStatus.PARKED -> {
                findViewById<ImageView>(R.id.speedIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_parked))
                findViewById<TextView>(R.id.speed).text = resources.getString(R.string.vehicle_details_parked)
            }
            else -> {
            }
        }
        // Null and empty addresses are treated alike and both go to the coordinate lookup.
        if (p.address != null && !p.address!!.isEmpty()) {
            findViewById<TextView>(R.id.location).text = p.address
        } else {
            // The field is cleared first, so the previous vehicle's address is not shown while the
            // lookup is pending.
            findViewById<TextView>(R.id.location).text = ""
            // No stored address: look it up from the coordinates, and show it only while the body
            // still shows this vehicle
            GeocodingRepository.getAddress(p.lat, p.lng, { address -> if (this.vehicle == vehicle) findViewById<TextView>(R.id.location).text = address }, null)
        }
    }
}
