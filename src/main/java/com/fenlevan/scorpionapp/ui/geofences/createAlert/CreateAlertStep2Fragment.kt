/*
 * Shows the second step of alert creation as a list of weekday rows, each with a start and end
 * time that the user picks through a time dialog. Each ViewHolder writes its picked times back
 * into the fragment's days list by adapter position. The Create button then hands a copy of that
 * list to the submit listener.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.util.extensions.fromHoursMinutes
import com.fenlevan.scorpionapp.ui.util.extensions.toShortTime
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date

class CreateAlertStep2Fragment : Fragment() {

    // One row per Alert.Days value, using the enum name as the weekday label, each defaulting to
    // the whole day; a picked time is written back here, so rows rebound while scrolling keep it.
    val days: MutableList<Day> = Alert.Days.values().map { Day(weekDay = it.name) }.toMutableList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.geofences_create_alert_step_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setAdapter(
                R.layout.geofences_create_alert_step_2_list_item, {
                    // Each holder gets the fragment so it can update days and open dialogs on its
                    // child fragment manager.
                    ViewHolder(it, this)
                }, {}
            )
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
            .setItems(days)
        // Sends a copy made by toList, so later edits to days don't change what the listener
        // received.
        requireView().findViewById<Button>(R.id.createAlert)
            .setOnClickListener { submitListener?.invoke(days.toList()) }
        // The two format arguments fill in the step number and the step count, both 2.
        requireView().findViewById<TextView>(R.id.stepTitle)
            .setText(getString(R.string.geofences_alerts_step, "2", "2"))
    }

    class ViewHolder(
        override val view: View,
        val fragment: CreateAlertStep2Fragment
    ) : GenericViewHolder<Day>(view) {

        /**
         * These hold the row's current window; loadView assigns both before attaching the
         * listeners that read them through getDay.
         */
        lateinit var start: Date
        lateinit var end: Date

        override fun loadView(item: Day) {
            view.findViewById<TextView>(R.id.weekDay).text = item.weekDay
            view.findViewById<TextView>(R.id.startDate).text =
                    item.startDate.toShortTime()
            view.findViewById<TextView>(R.id.endDate).text =
                    item.endDate.toShortTime()
            start = item.startDate
            end = item.endDate
            // Listeners are set again on every bind, so a reused holder writes to the row it now
            // shows.
            view.findViewById<TextView>(R.id.startDate).setOnClickListener {
                showPicker { date ->
                    view.findViewById<TextView>(R.id.startDate).text = date.toShortTime()
                    start = date
                    // adapterPosition is read when the time is picked, so the rebuilt Day replaces
                    // the entry for the row currently bound.
                    fragment.days[adapterPosition] = getDay()
                }
            }
            view.findViewById<TextView>(R.id.endDate).setOnClickListener {
                showPicker { date ->
                    view.findViewById<TextView>(R.id.endDate).text = date.toShortTime()
                    end = date
                    fragment.days[adapterPosition] = getDay()
                }
            }
        }

        private fun showPicker(selected: (Date) -> Unit) {
            // The dialog opens at the current hour and minute in 24-hour mode; the callback
            // ignores the seconds value and the dialog view.
            val instance = Calendar.getInstance()
            com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                { view, hourOfDay, minute, second ->
                    selected(Date().fromHoursMinutes(hourOfDay, minute))
                }, instance[Calendar.HOUR_OF_DAY],
                instance[Calendar.MINUTE],
                true
            ).show(fragment.childFragmentManager, null)
        }

        /**
         * Rebuilds the row's Day from start, end and the weekday label that loadView put in the
         * TextView.
         */
        fun getDay() =
            Day(start, end, view.findViewById<TextView>(R.id.weekDay).text.toString())

    }

    /**
     * Read only when Create is clicked; if it is null, the click does nothing.
     */
    var submitListener: ((List<Day>) -> Unit)? = null

    fun setOnSubmitListener(onSubmitListener: (List<Day>) -> Unit) {
        submitListener = onSubmitListener
    }
}
