/*
 * Fills the vehicle tray header with the name, registration, a relative last-updated time, a type
 * icon, the driver's name and an alert badge. It also switches the header between a dark and a
 * light look. setVehicle records the vehicle, so a driver lookup started for it writes the name
 * only if no other vehicle has been set since. showDark drives a TransitionDrawable background and
 * recolours the text fields, whichever vehicle is set.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.util.extensions.color
import com.fenlevan.scorpionapp.ui.util.extensions.drawable
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import java.util.Date
import org.ocpsoft.prettytime.PrettyTime

class VehicleTrayHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : RelativeLayout(context, attrs) {
    /**
     * A single PrettyTime instance is reused on every update to turn timestamps into phrases
     * relative to now.
     */
    private val prettyTime = PrettyTime()
    private var vehicle: Vehicle? = null

    fun setVehicle(vehicle: Vehicle) {
        this.vehicle = vehicle
        findViewById<TextView>(R.id.name).text = vehicle.name
        findViewById<TextView>(R.id.registration).text = vehicle.registration
        // The timestamp is in seconds and Date takes milliseconds, so 1,700 becomes
        // Date(1,700,000). The relative phrase replaces the literal token _updated in the resource
        // string, matched case-sensitively. Both timestamp and position must be non-null.
        findViewById<TextView>(R.id.lastUpdated).text = resources.getString(R.string.vehicle_details_last_updated).replace("_updated",
                prettyTime.format(Date(vehicle.timestamp!! * 1000)), false)

        when (vehicle.type) {
            Vehicle.VehicleType.VAN -> findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_van))
            Vehicle.VehicleType.HGV -> findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_hgv))
            Vehicle.VehicleType.CAR -> findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_car))
            Vehicle.VehicleType.BIKE -> findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_details_bike))
            else -> {
            }
        }
        // The field is cleared so a previous vehicle's driver is not left showing. When driverId
        // is 0 no lookup is made and the field stays empty.
        findViewById<TextView>(R.id.driver).text = ""

        if (vehicle.position!!.driverId != 0) {
            // The name is written when the lookup answers, and only while the header still shows
            // this vehicle.
            DriverRepository.getDriver(vehicle.position!!.driverId, { driver -> if (this.vehicle == vehicle) findViewById<TextView>(R.id.driver).text = driver.firstName + " " + driver.lastName }, null)
        }

        // The badge is visible only in alert mode. A position state of "ALM" picks the alarm icon,
        // and any other state picks the alert icon.
        findViewById<ImageView>(R.id.alarmBadge).setVisible(vehicle.isInAlertMode())
        if (vehicle.isInAlertMode()) {
            findViewById<ImageView>(R.id.alarmBadge).setImageDrawable(ContextCompat.getDrawable(context, if (vehicle.position?.state == "ALM") R.drawable.icon_alarm else R.drawable.icon_alert))
        }
    }

    /**
     * A duration of 0 makes the background jump straight to its end layer or back to its first.
     * true gives the expanded arrow and white text, and false gives the collapsed arrow and dark
     * gray text.
     */
    fun showDark(option: Boolean) {
        if (option) {
            findViewById<ImageView>(R.id.arrow).setImageDrawable(R.drawable.vehicle_expanded.drawable)
            (findViewById<VehicleTrayHeader>(R.id.header).background as TransitionDrawable).startTransition(0)
        } else {
            findViewById<ImageView>(R.id.arrow).setImageDrawable(R.drawable.vehicle_collapsed.drawable)
            (findViewById<VehicleTrayHeader>(R.id.header).background as TransitionDrawable).reverseTransition(0)
        }

        val color = (if (option) R.color.md_white_1000 else R.color.theme_text_gray_dark).color
        findViewById<TextView>(R.id.name).setTextColor(color)
        findViewById<TextView>(R.id.registration).setTextColor(color)
        findViewById<TextView>(R.id.driver).setTextColor(color)
        findViewById<TextView>(R.id.lastUpdated).setTextColor(color)
    }
}
