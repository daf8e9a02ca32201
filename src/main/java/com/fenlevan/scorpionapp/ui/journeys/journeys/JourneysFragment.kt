/*
 * Shows a month calendar above a bottom sheet that lists journeys, and passes every user action to
 * a JourneysPresenter. The actions are day taps, month changes, scrolling near the end of the
 * list, the filter and range buttons, and list item presses. The presenter answers through the
 * View methods below: it fills or extends the list, redraws the day markers, toggles loading
 * indicators and opens other screens. The range and vehicle screens report back through
 * onActivityResult, told apart by the two request codes. presenter and behavior are lateinit and
 * set only in onViewCreated, so every callback that uses them depends on the view having been
 * created first.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.journeys.JourneysViewHolder
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.util.extensions.alignTitleLeft
import com.fenlevan.scorpionapp.ui.util.extensions.absoluteBottom
import com.fenlevan.scorpionapp.ui.util.extensions.dimen
import com.fenlevan.scorpionapp.ui.util.extensions.drawable
import com.fenlevan.scorpionapp.ui.util.extensions.hasNavBar
import com.fenlevan.scorpionapp.ui.util.extensions.screenHeight
import com.fenlevan.scorpionapp.ui.util.extensions.setOnViewDrawnListener
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.toPx
import com.fenlevan.scorpionapp.ui.util.extensions.withStroke
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import java.util.Date

import kotlinx.android.synthetic.main.journey.view.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.support.v4.startActivityForResult

class JourneysFragment : BaseDrawerFragment(), JourneysContract.View {

    companion object {
        /**
         * onActivityResult checks these codes to tell which launched screen a result belongs to.
         */
        private const val REQUEST_CODE_SELECT_RANGE = 1
        private const val REQUEST_CODE_SELECT_VEHICLE = 2
    }

    /**
     * Reading this before onViewCreated throws, and the calendar decorator and all the listeners
     * below read it.
     */
    lateinit var presenter: JourneysContract.Presenter
    private lateinit var behavior: BottomSheetBehavior<*>
    /**
     * Full-screen overlay used by showLoading(true); the inline spinner in the layout covers the
     * non-full-screen case.
     */
    private var loadingView: LoadingView? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.journey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingView = LoadingView(requireActivity())
        // Assigned before any listener is registered, because each listener calls it.
        presenter = JourneysPresenter(this)

        // CalendarView
        requireView().calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
        requireView().calendarView.setLeftArrowMask(null)
        requireView().calendarView.setRightArrowMask(null)
        requireView().calendarView.setTileWidthDp(40)
        requireView().calendarView.alignTitleLeft()

        // Built once, so every decorated day uses this same drawable instance.
        val backgroundSelector = R.drawable.bg_calendar_day.drawable
                .withStroke(1, R.color.theme_journey_accent)
        requireView().calendarView.addDecorator(object : DayViewDecorator {
            override fun decorate(view: DayViewFacade) {
                view.setBackgroundDrawable(backgroundSelector)
            }

            // Checked for each visible day. Changes in the presenter's data only show after
            // refreshCalendar calls invalidateDecorators.
            override fun shouldDecorate(day: CalendarDay): Boolean {
                return presenter.dayHasJourneys(day.date)
            }
        })

        // date.date turns the CalendarDay into the java.util.Date the presenter expects.
        requireView().calendarView.setOnDateChangedListener { _, date, _ ->
            presenter.dateSelected(date.date)
        }

        requireView().calendarView.setOnMonthChangedListener { _, date ->
            presenter.changedMonth(date.month, date.year)
        }

        // BottomSheetBehaviour
        behavior = BottomSheetBehavior.from(requireView().bottomSheet)

        // Header
        requireView().journeysHeader.setOnClickListener {
            toggleJourneys()
        }

        // RecyclerView
        requireView().recyclerView.setAdapter(R.layout.journey_list_item, { JourneysViewHolder(it) }) {
            presenter.journeyPressed(it)
        }

        // Paging: as scrolling nears the end, the presenter loads the next page and appends it
        // through addJourneys.
        requireView().recyclerView.setOnScrollWillEndListener {
            presenter.loadJourneysNextPage()
        }

        // Filter button
        requireView().filterButton.setOnClickListener {
            presenter.filterPressed()
        }
        // The icon has its own listener. setFilterSelected shows a close icon there only while a
        // filter is set, so tapping it clears the filter instead of reopening the picker.
        requireView().filterButton.icon?.setOnClickListener {
            presenter.clearFilterPressed()
        }

        // Range button
        requireView().selectRangeButton.setOnClickListener {
            presenter.selectRangePressed()
        }

        // Bottom sheet peek height
        view.setOnViewDrawnListener {
            val buffer = 10.toPx()
            Handler().postDelayed({
                // When hasNavBar is false, the nav bar height dimen is added back. Example:
                // screenHeight 1920 and calendar bottom 1100, with a 30 px buffer, give 1920 −
                // 1130 = 790, plus that dimen when there is no nav bar.
                val navHeight = if (hasNavBar) {
                    0
                } else {
                    R.dimen.android_nav_bar_height.dimen.toInt()
                }
                behavior.peekHeight = requireActivity().screenHeight - (requireView().calendarView.absoluteBottom + buffer) + navHeight
            }, 1)
        }

    }

    override fun reloadView() {
        super.reloadView()
        // Requests journeys again for the date currently selected on the calendar.
        presenter.dateSelected(requireView().calendarView.selectedDate.date)
    }

    override fun toolbar(): CustomToolbar {
        // menu!! throws if the drawer menu has not been set yet.
        return CustomToolbar(requireActivity() as AppCompatActivity, title,
                MenuToolbarButton(requireActivity(), menu!!),
                NotificationsToolbarButton(requireActivity()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_RANGE) {
            // Both values are null when the range screen returned no intent or no range (a single
            // day); the presenter then keeps the current selection.
            presenter.rangeSelected(
                    data?.extras?.get("start") as Long?,
                    data?.extras?.get("end") as Long?
            )
        }
        // Handled only when an intent came back. A missing "selected_vehicle_id" extra makes
        // getInt return 0.
        if (requestCode == REQUEST_CODE_SELECT_VEHICLE && data != null) {
            presenter.filterSelected(data.extras!!.getInt("selected_vehicle_id"))
        }
    }

    private fun toggleJourneys() {
        // Any state other than collapsed, such as expanded, dragging or settling, leads to a
        // collapse.
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun showJourneys(journeys: List<Journey>) {
        // setItems replaces the whole list, while addJourneys below appends a page to it.
        requireView().recyclerView?.setItems(journeys)
    }

    override fun addJourneys(journeys: List<Journey>) {
        requireView().recyclerView?.addItems(journeys)
    }

    override fun refreshCalendar() {
        requireView().calendarView?.invalidateDecorators()
    }

    /**
     * Two separate indicators: a full-screen overlay or the inline spinner.
     */
    override fun showLoading(fullScreen: Boolean) {
        if (fullScreen) {
            loadingView?.show()
        } else {
            requireView().loading?.setVisible(true)
        }
    }

    /**
     * Hides both indicators, whichever one was shown.
     */
    override fun hideLoading() {
        requireView().loading?.setVisible(false)
        loadingView?.hide()
    }

    override fun selectDate(date: Date) {
        requireView().calendarView?.setSelectedDate(date)
    }

    override fun openJourneyDetails(journey: String) {
        activity?.let {
            // The journey string is passed to the details screen as the "journey" extra.
            AnkoInternals.internalStartActivity(it, JourneyDetailsActivity::class.java, arrayOf("journey" to journey))
        }
    }

    override fun showErrorRetrievingJourney() {
        DropdownToast.show(DropdownToast.ERROR, R.string.journeys_error)
    }

    override fun openSelectRange() {
        // The result comes back to onActivityResult under REQUEST_CODE_SELECT_RANGE.
        startActivityForResult<DateRangeActivity>(REQUEST_CODE_SELECT_RANGE)
    }

    override fun selectRange(first: Date, last: Date) {
        // Marks the calendar from first to last.
        requireView().calendarView?.selectRange(
                CalendarDay.from(first),
                CalendarDay.from(last)
        )
    }

    override fun openSelectFilter() {
        // The chosen vehicle id comes back to onActivityResult under REQUEST_CODE_SELECT_VEHICLE.
        startActivityForResult<SelectVehicleActivity>(REQUEST_CODE_SELECT_VEHICLE)
    }

    override fun setFilterSelected(filter: String?) {
        // A non-null filter shows its name with a 25 dp close icon. Null restores the default
        // title and removes the icon, which also leaves nothing to tap for clearing.
        if (filter != null) {
            requireView().filterButton.setTitle(filter)
            requireView().filterButton.icon?.setImageDrawable(
                    IconDrawable(context, FontAwesomeIcons.fa_times)
                            .colorRes(R.color.theme_text_gray_dark)
                            .sizeDp(25)
            )
        } else {
            requireView().filterButton.setTitle(getString(R.string.journeys_filter))
            requireView().filterButton.icon?.setImageDrawable(null)
        }
    }

    override fun showKms() {
        // showKms and showMiles only change the units label text.
        requireView().units?.text = getString(R.string.journeys_kilometers)
    }

    override fun showMiles() {
        requireView().units?.text = getString(R.string.journeys_miles)
    }

    override fun hideDriverName() {
        requireView().driverName?.setVisible(false)
    }
}
