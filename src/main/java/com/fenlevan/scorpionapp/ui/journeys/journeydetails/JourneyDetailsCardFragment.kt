/*
 * Builds a journey summary card and fills it from a Journey: date and weekday from the start time,
 * a vehicle registration that may arrive later through a callback, distance in the user's chosen
 * unit, duration, idle time and speeds. setJourney reads the view with requireView(), so it must
 * run after onCreateView, or it throws. startTime, endTime and totalIdleTime must be non-null, or
 * the !! checks throw.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToDay
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToWeekDay
import com.fenlevan.scorpionapp.ui.util.extensions.secondsRangeToTime
import com.fenlevan.scorpionapp.ui.util.extensions.toString

import kotlin.math.absoluteValue

/**
 * Card that displays main journey information.
 *
 */
class JourneyDetailsCardFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.journey_details_card, container, false)

    /**
     * Every field is written on each call, so calling it again with another journey replaces the
     * whole card's content.
     */
    fun setJourney(
        journey: Journey
    ) {
        requireView().findViewById<TextView>(R.id.date).text =
            journey.startTime!!.timestampToDay()

        requireView().findViewById<TextView>(R.id.weekDay).text =
            journey.startTime!!.timestampToWeekDay()

        VehicleRepository.getVehicle(
            journey.vehicleId,
            true,
            { vehicle ->
                // The view is gone when the lookup answers after the card was destroyed.
                if (view?.findViewById<TextView>(R.id.registration) != null) {
                    // A null vehicle still writes a value, so a registration from an earlier
                    // journey never stays on the card.
                    if (vehicle != null) {
                        requireView().findViewById<TextView>(R.id.registration).text =
                            vehicle.registration.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.registration).text =
                            "Unknown"
                    }
                }
            },
            null
        )

        // Only MILES picks the miles label; any other setting gets the kilometre label.
        val units: String

        if (Injector.instance.settings.units == User.DistanceUnits.MILES) {
            units = getString(R.string.journeys_miles)
        } else {
            units = getString(R.string.journeys_kilometers)
        }

        // The label is lowercased before it is appended, so the text reads "<converted distance>
        // <unit>".
        requireView().findViewById<TextView>(R.id.distance).text =
            "${UnitsUtils.convert(journey.distance).toString(2)} ${units.toLowerCase()}"

        // The absolute difference means the order of the two timestamps does not matter: start
        // 1600 and end 1000 give 600, the same as the reverse order.
        requireView().findViewById<TextView>(R.id.time).text =
            ((journey.endTime!! - journey.startTime!!).absoluteValue)
                .secondsRangeToTime()

        requireView().findViewById<TextView>(R.id.idle).text =
            (journey.totalIdleTime!!)
                .secondsRangeToTime()

        // Speed visibility is controlled by the settings in the Trakking build
        if (BuildConfig.BRAND == "TRAKKING") {
            // In other builds nothing here changes visibility, so the speed views keep the
            // visibility set in the layout.
            val showSpeed =
                Injector.instance.settings.showSpeed

            requireView().findViewById<TextView>(R.id.averageSpeed).setVisible(showSpeed)
            requireView().findViewById<TextView>(R.id.averageSpeedTitle)
                .setVisible(showSpeed)
            requireView().findViewById<TextView>(R.id.topSpeed).setVisible(showSpeed)
            requireView().findViewById<TextView>(R.id.topSpeedTitle).setVisible(showSpeed)
        }

        // The speed texts are set whether or not the views are visible, so showing them later
        // needs no refill.
        requireView().findViewById<TextView>(R.id.averageSpeed).text =
            UnitsUtils.formatSpeed(journey.averageSpeed)

        requireView().findViewById<TextView>(R.id.topSpeed).text =
            UnitsUtils.formatSpeed(journey.topSpeed)
    }
}
