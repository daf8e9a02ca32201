/*
 * Shows a driver's journeys as a month calendar above a bottom-sheet list, acting as the passive
 * view of a presenter. Calendar taps, month changes, list taps, scrolling near the end of the list
 * and the range button are all forwarded to the presenter. The presenter answers through the view
 * methods: it replaces or appends list items, redraws day markers, and selects a date or a range.
 * The presenter is built in onViewCreated before any listener or decorator that calls it is
 * attached. A range is chosen in a separate activity, whose result comes back through
 * onActivityResult.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.journeys.JourneysViewHolder
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.util.extensions.alignTitleLeft
import com.fenlevan.scorpionapp.ui.util.extensions.getActionBarHeight
import com.fenlevan.scorpionapp.ui.util.extensions.getScreenHeight
import com.fenlevan.scorpionapp.ui.util.extensions.setOnViewDrawnListener
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import kotlinx.android.synthetic.main.driver_journey.*
import kotlinx.android.synthetic.main.driver_journey.view.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import java.util.Date

class DriverJourneysFragment : BaseDrawerFragment(), DriverJourneysContract.View {

    /**
     * Bottom sheet holding the journey list. It is set in onViewCreated, so toggleJourneys and the
     * height callback depend on that having run.
     */
    private lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var loading: LoadingView
    private lateinit var presenter: DriverJourneysContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.driver_journey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loading = LoadingView(activity!!)

        // Created before the calendar decorator and listeners below, because they call the
        // presenter as soon as the calendar draws or changes.
        presenter = DriverJourneysPresenter(this)

        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
        calendarView.setLeftArrowMask(null)
        calendarView.setRightArrowMask(null)
        calendarView.setTileWidthDp(40)
        calendarView.alignTitleLeft()

        // Each day that the presenter reports as having journeys gets the bg_calendar_day
        // background. refreshCalendar reruns this check for every day after the presenter's data
        // changes.
        calendarView.addDecorator(object: DayViewDecorator {
            override fun shouldDecorate(day: CalendarDay): Boolean {
                val date = day.date
                return presenter.dayHasJourneys(date)
            }
            override fun decorate(view: DayViewFacade) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(activity!!, R.drawable.bg_calendar_day)!!)
            }
        })

        // The inner date shadows the CalendarDay parameter and holds its Date value, which is the
        // form the presenter takes.
        calendarView.setOnDateChangedListener { widget, date, selected ->
            val date = date.date
            presenter.dateSelected(date)
        }

        calendarView.setOnMonthChangedListener { widget, date ->
            presenter.changedMonth(date.month, date.year)
        }

        behavior = BottomSheetBehavior.from(bottomSheet)

        journeysHeader.setOnClickListener {
            toggleJourneys()
        }

        // The adapter is built from a row layout, a holder factory, and a click handler that
        // passes the pressed item to the presenter.
        recyclerView.setAdapter(
            R.layout.journey_list_item,
            { JourneysViewHolder(it) },
            { presenter.journeyPressed(it) }
        )

        // Drives paging: the presenter's next page arrives through addJourneys, which appends,
        // while showJourneys replaces the whole list.
        recyclerView.setOnScrollWillEndListener {
            presenter.loadJourneysNextPage()
        }

        selectRangeButton.setOnClickListener {
            presenter.selectRangePressed()
        }

        // Once laid out, the collapsed sheet fills the space below the calendar
        view.setOnViewDrawnListener {
            // Despite its name, this is the screen height minus the calendar area. For example,
            // with a screen of 1920, a top container of 800 and an action bar of 168, the peek is
            // 952, the expanded height is 1752, and the sheet is set to 1662.
            val screenHeight = activity!!.getScreenHeight() - topContainer.height
            val collapsedPeekHeight = screenHeight - activity!!.getActionBarHeight()
            val expandedHeight = activity!!.getScreenHeight() - activity!!.getActionBarHeight()

            behavior.peekHeight = collapsedPeekHeight
            bottomSheet.layoutParams.height = expandedHeight - 90
        }
    }

    /**
     * On reload, the calendar selection goes back to today.
     */
    override fun reloadView() {
        super.reloadView()
        calendarView.setSelectedDate(Date())
    }

    override fun toolbar(): CustomToolbar? {
        return CustomToolbar(
            activity = activity as AppCompatActivity,
            title = getString(R.string.journeys_title),
            leftButton = MenuToolbarButton(activity!!, menu!!)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so a cancelled range screen still reaches the presenter.
        // With no data intent or no range (a single day), both times arrive as null.
        if (requestCode == REQUEST_CODE_SELECT_RANGE) {
            presenter.rangeSelected(
                startTime = data?.extras?.get("start") as Long?,
                endTime = data?.extras?.get("end") as Long?
            )
        }
    }

    /**
     * Any state other than collapsed, such as expanded, dragging or settling, leads to collapsing.
     * A second tap therefore reverses the first.
     */
    private fun toggleJourneys() {
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun showJourneys(journeys: List<Journey>) {
        // The "no journeys" text is shown only when the new list is empty. The list is replaced in
        // either case.
        view?.noJourneysText?.setVisible(!journeys.isNotEmpty())
        recyclerView?.setItems(journeys)
    }

    override fun addJourneys(journeys: List<Journey>) {
        recyclerView?.addItems(journeys)
    }

    override fun refreshCalendar() {
        calendarView?.invalidateDecorators()
    }

    override fun showLoading() {
        loading.setVisible(true)
    }

    override fun hideLoading() {
        loading.setVisible(false)
    }

    override fun selectDate(date: Date) {
        calendarView?.setSelectedDate(date)
    }

    /**
     * Only the journey's string is passed to the details screen, under the "journey" extra.
     */
    override fun openJourneyDetails(journey: String) {
        activity?.startActivity<JourneyDetailsActivity>("journey" to journey)
    }

    override fun showErrorRetrievingJourney() {
        DropdownToast.show(DropdownToast.ERROR, R.string.journeys_error)
    }

    override fun openSelectRange() {
        startActivityForResult(activity!!.intentFor<DateRangeActivity>(), REQUEST_CODE_SELECT_RANGE)
    }

    override fun selectRange(first: Date, last: Date) {
        calendarView?.selectRange(CalendarDay.from(first), CalendarDay.from(last))
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the range screen.
         */
        private const val REQUEST_CODE_SELECT_RANGE = 1
    }

}
