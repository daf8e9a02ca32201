/*
 * Binds one BehaviourVehicleScore to an expandable list row. It fills the summary texts and the
 * score button, wires a button that opens DriverDetailsActivity for the vehicle, and feeds a chart
 * with acceleration, braking and idling bands. It then attaches the row's expandable section and
 * its height limits before calling animate. onCollapse swaps the arrow icon to match the collapsed
 * state it is given.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenlevan.recyklerview.ExpandableGenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartView
import com.fenlevan.scorpionapp.ui.driverbehaviour.ChartViewData
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails.DriverDetailsActivity
import com.fenlevan.scorpionapp.ui.util.extensions.ExpandableLinearLayout
import com.fenlevan.scorpionapp.ui.util.extensions.ScoreableButton
import com.fenlevan.scorpionapp.ui.util.extensions.secondsRangeToTime
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class DriverBehaviourViewHolder(override val view: View): ExpandableGenericViewHolder<BehaviourVehicleScore>(view) {

    override fun loadView(score: BehaviourVehicleScore) {
        view.findViewById<TextView>(R.id.registration).text = score.registration
        // A null or empty driver name falls back to the localized unknown-driver string.
        view.findViewById<TextView>(R.id.driver).text = score.driverName?.takeIf{it.isNotEmpty()} ?: view.context.getString(R.string.journey_details_unknown_driver)
        view.findViewById<TextView>(R.id.journeyNumber).text = score.journeyCount.toString()
        // A missing duration counts as zero seconds before it is formatted with
        // secondsRangeToTime.
        view.findViewById<TextView>(R.id.journeyDuration).text = (score.journeyTotalDuration ?: 0L).secondsRangeToTime()
        // A missing score counts as 0.0, and toInt truncates, so a score of 87.9 is shown as 87.
        view.findViewById<ScoreableButton>(R.id.score).setScore((score.score ?: 0.0).toInt())
        view.findViewById<Button>(R.id.viewJourneys).setOnClickListener {
            // Passes the id under the key vehicleId; the !! throws if the score has no id.
            view.context.startActivity<DriverDetailsActivity>("vehicleId" to score.vehicleId!!)
        }

        // The chart series are built in a fixed order: acceleration, braking, then idling. Each
        // series gets a label, a base colour, a darker variant and its bands from the score.
        val data = mutableListOf<ChartViewData>()
        data.add(ChartViewData(view.resources.getString(R.string.driver_behaviour_chart_acceleration),
                view.resources.getColor(R.color.chart_acceleration),
                view.resources.getColor(R.color.chart_acceleration_dark),
                score.accelerationBands()))
        data.add(ChartViewData(view.resources.getString(R.string.driver_behaviour_chart_braking),
                view.resources.getColor(R.color.chart_braking),
                view.resources.getColor(R.color.chart_braking_dark),
                score.decelerationBands()))
        data.add(ChartViewData(view.resources.getString(R.string.driver_behaviour_chart_idling),
                view.resources.getColor(R.color.chart_idling),
                view.resources.getColor(R.color.chart_idling_dark),
                score.idlingBands()))
        view.findViewById<ChartView>(R.id.chartView).setData(data)

        // The expandable view and both heights are assigned before animate runs, so that call
        // works with this row's own section and limits.
        expandableView = view.findViewById<ExpandableLinearLayout>(R.id.expandableView)
        minHeight = 0
        maxHeight = view.context.dimen(R.dimen.behaviour_cell_expandable_height)
        animate(false, 0)
    }

    override fun onCollapse(collapsed: Boolean) {
        // The up arrow is shown when the section is not collapsed, and the down arrow when it is
        // collapsed.
        view.findViewById<ImageView>(R.id.downArrow).setImageDrawable(if (!collapsed) {
            view.context.getDrawable(R.drawable.behaviour_up_arrow)
        } else {
            view.context.getDrawable(R.drawable.behaviour_down_arrow)
        })
    }
}
