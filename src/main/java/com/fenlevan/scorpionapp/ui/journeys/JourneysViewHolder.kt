/*
 * Binds one Journey to a list row, setting its dates, times, addresses and distance, and tinting
 * the start and end markers. The driver name and vehicle registration come back later from
 * DriverRepository and VehicleRepository callbacks. Those fields are blanked first. Each reply is
 * posted to the main looper and written only if `item` still equals this journey, so a recycled
 * row never shows another journey's name or registration.
 */
package com.fenlevan.scorpionapp.ui.journeys

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.getColor
import com.fenlevan.scorpionapp.ui.util.extensions.tint
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToDay
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToTime
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToWeekDay
import com.fenlevan.scorpionapp.ui.util.extensions.toString

class JourneysViewHolder(override val view: View): GenericViewHolder<Journey>(view) {

    /**
     * Builds the view using the journey object and searching for details about driver and vehicle.
     * It also populates any dates or times with formatted strings
     * @param journey Journey
     */
    override fun loadView(journey: Journey) {
        // Requires non-null startTime and endTime, since each `!!` here and below throws on null.
        view.findViewById<TextView>(R.id.date).text = journey.startTime!!.timestampToDay()
        view.findViewById<TextView>(R.id.weekDay).text = journey.startTime!!.timestampToWeekDay()
        // Cleared on every bind so a reused row drops its old name; a driverId of 0 skips the
        // lookup and leaves the name blank.
        view.findViewById<TextView>(R.id.name).text = ""
        if (journey.driverId != 0) {
            // The callback may run after the row has been rebound, which is why the `item ==
            // journey` check is made inside the posted block.
            DriverRepository.getDriver(
                    id = journey.driverId,
                    error = null,
                    success = {driver -> Handler(Looper.getMainLooper()).post { if (item == journey) view.findViewById<TextView>(R.id.name).text = "${driver.firstName} ${driver.lastName}" }}
            )
        }
        // Refreshes the vehicle on every bind; the registration is cleared first, and a reply is
        // written only while the row still shows this journey.
        view.findViewById<TextView>(R.id.registration).text = ""
        // A null vehicle in the reply writes an empty registration rather than leaving the cleared
        // value in doubt.
        VehicleRepository.getVehicle(
                id = journey.vehicleId,
                cached = false,
                success = {vehicle -> Handler(Looper.getMainLooper()).post { if (item == journey) view.findViewById<TextView>(R.id.registration).text = if (vehicle == null) "" else vehicle.registration}},
                error = null
        )
        view.findViewById<TextView>(R.id.startTime).text = journey.startTime!!.timestampToTime()
        view.findViewById<TextView>(R.id.startLocation).text = journey.startAddress
        view.findViewById<TextView>(R.id.endTime).text = journey.endTime!!.timestampToTime()
        view.findViewById<TextView>(R.id.endLocation).text = journey.endAddress
        view.findViewById<TextView>(R.id.distance).text = "${UnitsUtils.convert(journey.distance).toString(2)}"
        val start = view.findViewById<ImageView>(R.id.start)
        // Both markers get the same journey accent colour on every bind.
        start.tint(R.color.theme_journey_accent.getColor())
        val end = view.findViewById<ImageView>(R.id.end)
        end.tint(R.color.theme_journey_accent.getColor())
    }
}
