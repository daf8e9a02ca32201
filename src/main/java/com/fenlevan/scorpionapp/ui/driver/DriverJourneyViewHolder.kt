/*
 * Binds one Journey into a list row. The start timestamp is split into day, month and year labels,
 * distance is converted into the user's units, and duration is derived from end minus start.
 */
package com.fenlevan.scorpionapp.ui.driver

import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.timestampFormat
import com.fenlevan.scorpionapp.ui.util.extensions.secondsRangeToTime
import com.fenlevan.scorpionapp.ui.util.extensions.toString

class DriverJourneyViewHolder(override val view: View) : GenericViewHolder<Journey>(view) {
    override fun loadView(journey: Journey) {
        // Requires startTime, and further down endTime, to be non-null, because both are
        // force-unwrapped and binding a journey missing either throws.
        view.findViewById<TextView>(R.id.date).text = journey.startTime!!.timestampFormat("dd")
        view.findViewById<TextView>(R.id.month).text = journey.startTime!!.timestampFormat("MMM")
        view.findViewById<TextView>(R.id.year).text = journey.startTime!!.timestampFormat("yyyy")
        // The kilometres label is chosen only when getUnits returns exactly "kph"; any other
        // value, including null or an unexpected string, shows the miles label.
        view.findViewById<TextView>(R.id.distance).text = "${UnitsUtils.convert(journey.distance).toString(1)} ${view.context.getString(if (UnitsUtils.getUnits() == "kph") R.string.journeys_kilometers else R.string.journeys_miles)}"
        view.findViewById<TextView>(R.id.duration).text = (journey.endTime!! - journey.startTime!!).secondsRangeToTime()
        view.findViewById<TextView>(R.id.startAddress).text = journey.startAddress
        view.findViewById<TextView>(R.id.endAddress).text = journey.endAddress
    }
}
