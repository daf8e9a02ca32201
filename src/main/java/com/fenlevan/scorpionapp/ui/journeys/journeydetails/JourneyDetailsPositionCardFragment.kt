/*
 * Builds a card for one reported vehicle position and fills it in setPosition: time fields, a
 * registration supplied by the caller, on/off states, satellites, bearing, speed and address.
 * Vehicle type and a missing address are filled in later by callbacks. The last position passed in
 * is kept in a field, so a late address answer for an earlier position is discarded. setPosition
 * uses requireView(), so it must run after onCreateView; the timestamp must be non-null.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.GeocodingRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToDay
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToWeekDay
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToFullDate
import com.fenlevan.scorpionapp.ui.util.extensions.toOnOff

/**
 * A card that displays information about data packet received during a trip.
 *
 */
class JourneyDetailsPositionCardFragment : Fragment() {

    /**
     * Null until the first setPosition call. Only the geocoding callback reads it, to check
     * whether its answer still matches the position on screen.
     */
    private var position: VehiclePosition? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.journey_details_position_card, container, false)

    fun setPosition(
        position: VehiclePosition,
        reg: String
    ) {
        // Stored before any lookup starts, so a callback from an earlier call sees the new value
        // and drops its answer.
        this.position = position
        requireView().findViewById<TextView>(R.id.date).text =
            position.timestamp!!.timestampToDay()

        requireView().findViewById<TextView>(R.id.weekDay).text =
            position.timestamp!!.timestampToWeekDay()

        requireView().findViewById<TextView>(R.id.fullDate).text =
            position.timestamp!!.timestampToFullDate()

        requireView().findViewById<TextView>(R.id.registration).text =
            reg

        requireView().findViewById<TextView>(R.id.ignition).text =
            position.ignition.toOnOff()

        // A count of 7 gives "7-" followed by the type value.
        requireView().findViewById<TextView>(R.id.sats).text =
            "${position.gpsSatellites}-${position.gpsType}"

        // A null vehicle or type sets null text, which clears the field instead of keeping an
        // older type.
        VehicleRepository.getVehicle(
            position.vehicleId,
            true,
            { vehicle ->
                // The view is gone when the lookup answers after the card was destroyed.
                view?.findViewById<TextView>(R.id.type)?.text =
                    vehicle?.type?.string
            },
            null
        )

        requireView().findViewById<TextView>(R.id.engine).text =
            position.engine.toOnOff()

        requireView().findViewById<TextView>(R.id.bearing).text =
            position.getDirection().name

        requireView().findViewById<TextView>(R.id.aux).text =
            position.aux0Value.toOnOff()

        // Both branches set visibility explicitly, so a card filled again after the setting
        // changed shows or hides speed correctly.
        if (Injector.instance.settings.showSpeed) {
            requireView().findViewById<TextView>(R.id.speed).setVisible(true)

            // toInt truncates after conversion, so 12.9 shows as "12".
            requireView().findViewById<TextView>(R.id.speed).text =
                UnitsUtils.convert(position.speed).toInt().toString()

            requireView().findViewById<TextView>(R.id.speedUnit).setVisible(true)

            requireView().findViewById<TextView>(R.id.speedUnit).text =
                UnitsUtils.getUnits().toUpperCase()
        } else {
            requireView().findViewById<TextView>(R.id.speed).setVisible(false)
            requireView().findViewById<TextView>(R.id.speedUnit).setVisible(false)
        }

        // Vehicle type and aux input are not shown in the Trakking build
        if (BuildConfig.BRAND == "TRAKKING") {
            // Views are only hidden here; nothing shows them again, so in other builds their
            // visibility comes from the layout.
            requireView().findViewById<TextView>(R.id.type).setVisible(false)
            requireView().findViewById<TextView>(R.id.typeTitle).setVisible(false)

            requireView().findViewById<TextView>(R.id.aux).setVisible(false)
            requireView().findViewById<TextView>(R.id.auxTitle).setVisible(false)
        }

        if (position.address.isNullOrEmpty()) {
            // Cleared first so an address from a previous position does not stay on screen while
            // the lookup runs.
            requireView().findViewById<TextView>(R.id.address).text = ""

            // The check compares the stored field with the position captured here, so a newer
            // setPosition call before the answer arrives makes this answer go unused.
            GeocodingRepository.getAddress(position.lat, position.lng,
                {
                    // Written only while the card still shows this position and its view exists.
                    if (this.position == position) view?.findViewById<TextView>(R.id.address)?.text = it
                },
                null
            )
        } else {
            // This branch runs only when the address is non-null and non-empty, so the stored
            // address is shown and no lookup is made.
            requireView().findViewById<TextView>(R.id.address).text =
                position.address!!
        }
    }
}
