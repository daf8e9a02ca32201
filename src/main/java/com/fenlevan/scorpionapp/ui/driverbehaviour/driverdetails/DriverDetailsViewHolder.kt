/*
 * Binds one BehaviourVehicleJourney into an expandable list row with date parts, distance, times,
 * idle and top speed, a score button and a three-series chart. The row's button forwards the
 * journey through a callback that the owner registers with setOnShowJourneyPressed. Each bind also
 * sets the expandable layout and its height bounds, and onCollapse swaps the arrow to match the
 * state.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenlevan.recyklerview.ExpandableGenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartView
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartViewData
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.ExpandableLinearLayout
import com.fenlevan.scorpionapp.ui.util.extensions.ScoreableButton
import com.fenlevan.scorpionapp.ui.util.extensions.secondsRangeToTime
import com.fenlevan.scorpionapp.ui.util.extensions.timestampFormat
import com.fenlevan.scorpionapp.ui.util.extensions.timestampToTime
import com.fenlevan.scorpionapp.ui.util.extensions.toString
import org.jetbrains.anko.dimen

class DriverDetailsViewHolder(override val view: View): ExpandableGenericViewHolder<BehaviourVehicleJourney>(view) {


    override fun loadView(journey: BehaviourVehicleJourney) {
        // startDate must be non-null here, since the !! throws otherwise; later fields show blank
        // text for missing values instead.
        view.findViewById<TextView>(R.id.date).text = journey.startDate!!.timestampFormat("dd")
        view.findViewById<TextView>(R.id.month).text = journey.startDate!!.timestampFormat("MMM")
        view.findViewById<TextView>(R.id.year).text = journey.startDate!!.timestampFormat("yyyy")
        // Distance goes through UnitsUtils.convert, and a missing distance counts as 0.0. The
        // label reads kilometres only when the units setting is exactly "kph" and reads miles
        // otherwise.
        view.findViewById<TextView>(R.id.distance).text = "${UnitsUtils.convert(journey.distance ?: 0.0).toString(1)} ${if (UnitsUtils.getUnits() == "kph") view.context.getString(R.string.journeys_kilometers) else view.context.getString(R.string.journeys_miles)}"
        view.findViewById<TextView>(R.id.duration).text = journey.duration?.secondsRangeToTime() ?: ""
        view.findViewById<TextView>(R.id.startDate).text = journey.startDate?.timestampToTime() ?: ""
        view.findViewById<TextView>(R.id.endDate).text = journey.endDate?.timestampToTime() ?: ""
        // Longest idle is truncated to a Long before it is formatted as a time range.
        view.findViewById<TextView>(R.id.idleTop).text = journey.longestIdle?.toLong()?.secondsRangeToTime() ?: ""
        view.findViewById<TextView>(R.id.topSpeed).text = UnitsUtils.formatSpeed(journey.maxTopSpeed ?: 0.0)
        // toInt truncates, so a score of 72.6 shows as 72 and a missing score shows as 0.
        view.findViewById<ScoreableButton>(R.id.score).setScore((journey.score ?: 0.0).toInt())

        // The listener reads the callback at click time, so it can be set after binding; while it
        // is null, a click does nothing.
        view.findViewById<Button>(R.id.showJourney).setOnClickListener({
            onShowJourneyPressed?.invoke(journey)
        })

        // Each chart series has a label, a light and a dark colour, and the band values.
        val chartViewData = listOf(
                ChartViewData(view.resources.getString(R.string.driver_behaviour_chart_acceleration), view.resources.getColor(R.color.chart_acceleration), view.resources.getColor(R.color.chart_acceleration_dark), journey.accelerationBands()),
                ChartViewData(view.resources.getString(R.string.driver_behaviour_chart_braking), view.resources.getColor(R.color.chart_braking), view.resources.getColor(R.color.chart_braking_dark), journey.decelerationBands()),
                ChartViewData(view.resources.getString(R.string.driver_behaviour_chart_idling), view.resources.getColor(R.color.chart_idling), view.resources.getColor(R.color.chart_idling_dark), journey.idlingBands())
        )

        // The chart receives the series in the order acceleration, braking, idling.
        view.findViewById<ChartView>(R.id.chartView).setData(chartViewData)

        // Expandable View
        expandableView = view.findViewById<ExpandableLinearLayout>(R.id.expandableView)
        minHeight = 0
        // Collapsed height is zero and the expanded height comes from a dimension resource; the
        // layout and both bounds are set on each bind before animate runs.
        maxHeight = view.context.dimen(R.dimen.behaviour_cell_expandable_height)
        animate(false, 0)
    }

    private var onShowJourneyPressed: ((BehaviourVehicleJourney) -> Unit)? = null
    fun setOnShowJourneyPressed(onShowJourneyPressed: (BehaviourVehicleJourney) -> Unit) {
        this.onShowJourneyPressed = onShowJourneyPressed
    }

    override fun onCollapse(collapsed: Boolean) {
        // Collapsed rows show the down arrow and expanded rows show the up arrow.
        view.findViewById<ImageView>(R.id.downArrow).setImageDrawable(view.context.getDrawable( if (collapsed) {
            R.drawable.behaviour_down_arrow
        } else {
            R.drawable.behaviour_up_arrow
        }))
    }
}
