/*
 * Binds one alert event into a notification list row: loadView fills the title, date, vehicle
 * registration, contact text, a type-specific description and an icon, and setOnDismissListener
 * connects the row's dismiss control to a caller's callback. The holder is reused for different
 * events, so each bind first resets the texts and then overwrites them per alert type in the when
 * block. The vehicle registration and driver name arrive later through repository callbacks, which
 * check the holder's current item before writing to the views.
 */
package com.fenlevan.scorpionapp.ui.notifications

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert.AlertType.*
import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToFullDate
import com.joanzapata.iconify.widget.IconTextView
import kotlin.math.ceil

/**
 * The bound view must contain the title, date, text1, text2, textDescription1, textDescription2,
 * icon and dismiss ids, because every access looks them up again with findViewById.
 */
class NotificationsViewHolder(override val view: View) : GenericViewHolder<AlertEvent>(view) {

    override fun loadView(alertEvent: AlertEvent) {
        val context = view.context

        view.findViewById<TextView>(R.id.title).text =
                context.getString(R.string.notification_title_default)

        view.findViewById<TextView>(R.id.date).text =
                alertEvent.timestamp!!.timestampToFullDate()

        view.findViewById<TextView>(R.id.textDescription1).text = ""
        // The vehicle lookup is asynchronous. Its callback writes into this view later, after the
        // holder may already have been bound to another item, so a reply is written only while
        // the holder still shows this alert event.
        VehicleRepository.getVehicle(alertEvent.vehicleId, true, {
            if (item != alertEvent) return@getVehicle
            view.findViewById<TextView>(R.id.textDescription1).text = it?.registration ?: ""
            val position = it?.position
            // A driverId of 0 is treated as no assigned driver, so no driver lookup is made in
            // that case.
            if (position != null && position.driverId != 0) {
                DriverRepository.getDriver(position.driverId, {
                    // The driver name is posted to the main looper so it is written on the UI
                    // thread. The item check is repeated inside the posted block because the
                    // holder can be rebound between posting and running. When the block runs, the
                    // name replaces whatever text1 received from the alert's text or e-mail below.
                    Handler(Looper.getMainLooper()).post {
                        if (item == alertEvent) view.findViewById<TextView>(R.id.text1).text = it.firstName + " " + it.lastName
                    }
                }, null)
            }
        }, null)

        // These are cleared because only some alert types set them below. Without this, a recycled
        // row would keep text from the event it showed before.
        view.findViewById<TextView>(R.id.text2).text = ""
        view.findViewById<TextView>(R.id.textDescription2).text = ""

        val txtAlert = alertEvent.alert?.txt
        if (txtAlert.isNullOrBlank() || txtAlert == "+44") {
            /* Show the first shared e-mail on text 1. */
            view.findViewById<TextView>(R.id.text1).text =
                (alertEvent.alert?.email?.split(";")?.firstOrNull()) ?: ""
        } else {
            view.findViewById<TextView>(R.id.text1).text = txtAlert
        }

        // This is the fallback icon. It is kept by every branch that does not assign iconRes: BBF,
        // VPI, MFR, IOV, MWG, GFV, RST, AUXLOW, AUXHIGH, PHONECALLS and else.
        var iconRes = R.drawable.icn_notification_ignition
        // The alert must be non-null here, or the !! throws. The BBF, MFR and RST branches leave
        // the default title, empty descriptions and fallback icon in place.
        when (alertEvent.alert!!.alertType) {

            BBF -> {
            }
            VPI -> {
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_power_isolation)
            }
            ENGINE -> {
                iconRes = R.drawable.icn_notification_engine
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_engine_limit)
                // The limit is appended straight after the resource text with no separator added
                // in code, so any spacing must come from the string resource.
                view.findViewById<TextView>(R.id.textDescription2).text =
                    context.getString(R.string.notification_engine_hour_limit) +
                            alertEvent.alert!!.engineLimit
            }
            IDLE -> {
                iconRes = R.drawable.icn_notification_idle
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_idle)
                view.findViewById<TextView>(R.id.textDescription2).text =
                    context.getString(R.string.notification_idle_limit) +
                            alertEvent.alert!!.idleLimit
            }
            MFR -> {
            }
            IOV -> {
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_ignition_on_violation)
            }
            IGNITION -> {
                iconRes = R.drawable.icn_notification_ign

                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_ignition_alert)
            }
            SPEED -> {
                iconRes = R.drawable.icn_notification_speed
                // Unlike the other types, the title comes from the alert's own name rather than a
                // string resource.
                view.findViewById<TextView>(R.id.title).text = alertEvent.alert!!.name
                var roadSpeed: String
                // A speed of 0.0 on either side means no reading, so the "not available" text is
                // shown. The deserializer reads a missing or null speed as 0.0, so "!!" below holds.
                if (alertEvent.roadSpeed!= 0.0 && alertEvent.driverSpeed!= 0.0) {
                    // Both speeds are rounded up before formatting. For example, a road speed of
                    // 47.2 becomes 48.0 before formatSpeed, and a driver speed of 61.3 becomes
                    // 62.0 before convert, with toInt dropping any fraction that convert produces.
                    roadSpeed = UnitsUtils.formatSpeed(ceil(alertEvent.roadSpeed!!))
                    val driverSpeed = UnitsUtils.convert(ceil(alertEvent.driverSpeed!!)).toInt()
                    // The template's "_first" marker receives the driver speed and "_second"
                    // receives the road speed. String.replace substitutes every occurrence of each
                    // marker.
                    view.findViewById<TextView>(R.id.textDescription2).text =
                            context.getString(R.string.notification_driver_speed).replace(
                                oldValue = "_first", newValue = driverSpeed.toString()
                            ).replace(
                                oldValue = "_second", newValue = roadSpeed
                            )
                } else {
                    view.findViewById<TextView>(R.id.textDescription2).text =
                            context.getString(R.string.notification_driver_speed_na)

                }
            }
            MWG -> {
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_movement_without_ignition)
            }
            GFV -> {
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_geofence_violation)
            }
            VBL -> {
                iconRes = R.drawable.icn_notification_battery_low

                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_vehicle_battery_low)
            }
            GFENTRY -> {
                iconRes = R.drawable.icn_notification_geofence_enter

                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_geofence)
                // Only the geofence entry and exit types write to text2. Every other type leaves
                // it as cleared above.
                view.findViewById<TextView>(R.id.text2).text =
                    context.getString(R.string.notification_geofence_entered)

            }
            GFEXIT -> {
                iconRes = R.drawable.icn_notification_geofence_exit

                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_geofence)
                view.findViewById<TextView>(R.id.text2).text =
                    context.getString(R.string.notification_geofence_exited)
            }
            RST -> {

            }
            AUXLOW -> {
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_auxiliary_low)
            }
            AUXHIGH -> {
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_auxiliary_high)
            }
            PHONECALLS -> {
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_phone_calls)
            }
            DRIVERID -> {
                iconRes = R.drawable.icn_notification_no_driver
                view.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.notification_invalid_id)
            }
            else -> {
                // Unknown types fall back to the raw type value followed by the default title, for
                // example "<type> " plus the notification_title_default text.
                view.findViewById<TextView>(R.id.title).text =
                        "${alertEvent.alert!!.type} ${context.getString(R.string.notification_title_default)}"
            }
        }

        // ContextCompat.getDrawable resolves iconRes against the view's context, so themed
        // drawables load correctly.
        view.findViewById<ImageView>(R.id.icon).setImageDrawable(
            ContextCompat.getDrawable(
                view.context,
                iconRes
            )
        )
    }

    fun setOnDismissListener(listener: () -> Unit) {
        // A View keeps a single click listener, so each call replaces the previous one. The
        // callback receives no event, so the caller must capture which item it dismisses.
        view.findViewById<IconTextView>(R.id.dismiss).setOnClickListener {
            listener()
        }
    }
}
