/*
 * Shows one vehicle's driver behaviour: a header with the driver, registration, journey count,
 * total duration and score, plus a paged list of journeys in a bottom sheet that can be filtered
 * by period. The activity builds a DriverDetailsPresenter from the "vehicleId" extra, forwards
 * taps, scroll-end events and the date-range picker's result to it, and the presenter calls back
 * through the View methods to fill the header and list. filtersCollapsed is shared state:
 * toggleFilters writes it and behaviorPeekHeight reads it, so the bottom sheet's peek height
 * follows the filter panel. The first collapse waits until the root view has been drawn, so that
 * on-screen positions have been measured.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.util.extensions.realScreenHeight
import com.fenlevan.scorpionapp.ui.util.extensions.hasNavBar
import com.fenlevan.scorpionapp.ui.util.extensions.dimen
import com.fenlevan.scorpionapp.ui.util.extensions.color
import com.fenlevan.scorpionapp.ui.util.extensions.toPx
import com.fenlevan.scorpionapp.ui.util.extensions.format
import com.fenlevan.scorpionapp.ui.util.extensions.absoluteTop
import com.fenlevan.scorpionapp.ui.util.extensions.absoluteBottom
import com.fenlevan.scorpionapp.ui.util.extensions.visible
import com.fenlevan.scorpionapp.ui.util.extensions.setOnViewDrawnListener
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.iconbutton.IconButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons

import java.util.Date

import kotlinx.android.synthetic.main.driver_details.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class DriverDetailsActivity : BaseActivity(), DriverDetailsContract.View {

    companion object {
        /**
         * Matched in onActivityResult so only the date-range picker's result reaches the
         * presenter.
         */
        private const val REQUEST_CODE_SELECT_RANGE = 1
    }

    lateinit var presenter: DriverDetailsContract.Presenter

    private lateinit var loading: LoadingView
    /**
     * Starts true; when collapsed the sheet's peek height is measured from the filter container's
     * top edge, and when expanded from its bottom edge.
     */
    var filtersCollapsed = true
    /**
     * The set of buttons highlightButton restyles; a view not in this list can't be highlighted.
     */
    private lateinit var filterButtons: List<View>
    private lateinit var behavior: BottomSheetBehavior<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.driver_details)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        loading = LoadingView(this)
        // Without a "vehicleId" extra the presenter gets 0.
        presenter = DriverDetailsPresenter(this, intent.getIntExtra("vehicleId", 0))

        // bottomSheet exists only after setContentView has inflated the layout, so this must
        // follow it.
        behavior = BottomSheetBehavior.from(bottomSheet)

        filterButtons = listOf(
            oneDay,
            sevenDays,
            thirtyDays,
            selectDateRange
        )

        // Each row forwards its show-journey tap to the presenter with the value the view holder
        // supplies.
        recyclerView.setAdapter(R.layout.driver_details_list_item) { DriverDetailsViewHolder(it).apply {
                setOnShowJourneyPressed { presenter.vehicleJourneyPressed(it) }
            }
        }
        recyclerView.setDualBackgroundColor(R.color.cell_dark_background.color)
        // Paging: when the list nears its end the presenter loads the next page, which comes back
        // through addVehicleJourneys.
        recyclerView.setOnScrollWillEndListener {
            presenter.loadVehicleJourneysNextPage()
        }
        filtersHeader.setOnClickListener { toggleFilters() }
        oneDay.setOnClickListener {
            highlightButton(it)
            presenter.oneDayPressed()
        }
        sevenDays.setOnClickListener {
            highlightButton(it)
            presenter.sevenDaysPressed()
        }
        thirtyDays.setOnClickListener {
            highlightButton(it)
            presenter.thirtyDaysPressed()
        }
        // The button is highlighted before any range is picked; the chosen dates arrive later in
        // onActivityResult.
        selectDateRange.setOnClickListener {
            highlightButton(it)
            startActivityForResult<DateRangeActivity>(REQUEST_CODE_SELECT_RANGE)
        }
        // The icon is a cross while the range button is highlighted (see highlightButton), so
        // tapping it clears the range instead of opening the picker. A null icon gets no listener.
        selectDateRange.icon?.setOnClickListener {
            presenter.clearDateRangePressed()
        }

        score.setOnClickListener { presenter.scorePressed() }

        // Forces a collapse once the layout has been drawn, so absoluteTop has real values when
        // the peek height is computed.
        rootView.setOnViewDrawnListener {
            toggleFilters(true)
        }
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(
            this,
            getString(R.string.driver_behaviour_driver_details_title),
            BackToolbarButton(this)).apply {
            setCustomToolbarFinishedBuilding {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_RANGE -> {
               // Any result for this request is forwarded, whatever the result code. Null data or
               // no range (a single day) gives null for both values, which keeps the current range.
               presenter.dateRangeSelected(
                   data?.extras?.get("start") as Long?,
                   data?.extras?.get("end") as Long?)
            }
        }
    }

    override fun showMainInfo(driverName: String, registration: String, journeyCount: String,
        totalJourneyDuration: String, score: Int) {

        // An empty name shows the unknown-driver text instead of a blank field.
        this.driverName.text = if (driverName.isEmpty()) getString(R.string.journey_details_unknown_driver) else driverName
        this.assignedVehicle.text = registration
        this.journeyCount.text = journeyCount
        this.journeyTotalDuration.text = totalJourneyDuration
        this.overallScore.setScore(score)
    }

    override fun showVehicleJourneys(journeys: List<BehaviourVehicleJourney>) {
        // Replaces the whole list, for a new filter; addVehicleJourneys appends the next page
        // instead.
        recyclerView.setItems(journeys)
    }

    override fun addVehicleJourneys(journeys: List<BehaviourVehicleJourney>) {
        recyclerView.addItems(journeys)
    }

    override fun showLoading() {
        loading.visible = true
    }

    override fun hideLoading() {
        loading.visible = false
    }

    override fun openVehicleJourney(journey: String) {
        TODO("not implemented")
    }

    override fun showErrorRetrievingVehicleScore() {
        DropdownToast.show(DropdownToast.ERROR, R.string.login_error_generic)
    }

    override fun setSelectDateButtonTitle(from: Date?, to: Date?) {
        // Both dates are needed for a range title; if either is null the default date-range text
        // is shown.
        selectDateRange.setTitle(
            if (from != null && to != null)
                from.format("dd/MM/yyyy") + " - " + to.format("dd/MM/yyyy")
            else getString(R.string.driver_behaviour_date_range)

        )
    }

    override fun showGenericError() {
        DropdownToast.show(DropdownToast.ERROR, R.string.login_error_generic)
    }

    override fun openJourneyDetails(journey: String) {
        startActivity<JourneyDetailsActivity>(
            "journey" to journey
        )
    }

    override fun highlightSevenDays() {
        // Lets the presenter select the seven-day filter without a tap, using the same styling as
        // a click.
        highlightButton(sevenDays)
    }

    /**
     * With no argument the state flips; passing true always collapses, as onCreate does.
     */
    private fun toggleFilters(collapse : Boolean = !filtersCollapsed) {
        filtersCollapsed = collapse

        if (!collapse) {
            filterContainer.layoutParams.height = filtersExpandedHeight
            filterContainer.visible = true
            filtersArrow.setImageDrawable(resources.getDrawable(R.drawable.behaviour_filters_expanded))
            // The top container grows by the filter height so both fit, e.g. top 300 px + filters
            // 120 px gives 420 px.
            topContainer.layoutParams.height = topContainerCollapsedHeight + filtersExpandedHeight
        } else {
            filterContainer.layoutParams.height = 0
            filterContainer.visible = false
            filtersArrow.setImageDrawable(resources.getDrawable(R.drawable.behaviour_filters_collapsed))
            topContainer.layoutParams.height = topContainerCollapsedHeight
        }

        // Peek height depends on the filter container's new position, so wait for the layout pass
        Handler().postDelayed( {
            behavior.setPeekHeight(behaviorPeekHeight)
        }, 1L)
    }

    val filtersExpandedHeight : Int get() {
        // getDimension gives pixels as a Float; toInt drops the fraction.
        return resources.getDimension(R.dimen.behaviour_filters_expanded).toInt()
    }

    val topContainerCollapsedHeight get() : Int {
        return resources.getDimension(R.dimen.behaviour_driver_details_top_container).toInt()
    }

    val screenHeight get() = realScreenHeight

    val behaviorPeekHeight : Int get() {
        // When hasNavBar is false, the nav bar dimension is added back onto the peek height.
        val extraBarHeight = if (hasNavBar) 0 else R.dimen.android_nav_bar_height.dimen.toInt()

        // Worked example: screenHeight 1920, filterContainer.absoluteTop 500, 50.toPx() giving
        // 150, nav bar present: 1920 - 500 - 150 + 0 = 1270 px of peek.
        return if (filtersCollapsed) {
            screenHeight - filterContainer.absoluteTop - 50.toPx() + extraBarHeight
        } else {
            screenHeight - filterContainer.absoluteBottom - 50.toPx() + extraBarHeight
        }
    }

    /**
     * Exactly the passed button gets the selected background and white text, and every other
     * listed button is reset. If the view isn't in filterButtons, all of them are reset.
     */
    private fun highlightButton(button: View) {
        for (v in filterButtons) {
            if (button == v) {
                v.background = getDrawable(R.drawable.bg_behaviour_filter_selected)
                (v as? Button)?.setTextColor(R.color.md_white_1000.color)
                (v as? IconButton)?.textView?.setTextColor(R.color.md_white_1000.color)
                // The range button's icon turns into a white cross, which the listener set in
                // onCreate treats as clear-range.
                if (v == selectDateRange) {
                    selectDateRange.icon?.setImageDrawable(
                        IconDrawable(this, FontAwesomeIcons.fa_times)
                        .colorRes(R.color.md_white_1000)
                        .sizeDp(25))
                }
            } else {
                v.background = getDrawable(R.drawable.bg_bordered)
                (v as? Button)?.setTextColor(R.color.theme_text_gray_dark.color)
                (v as? IconButton)?.textView?.setTextColor(R.color.theme_text_gray_dark.color)
                if (v == selectDateRange) {
                    // When not selected, the range button shows the calendar icon again.
                    selectDateRange.icon?.setImageDrawable(getDrawable(R.drawable.behaviour_calendar))
                }
            }
        }

        // Choosing a fixed period resets the range button's title. Tapping the range button keeps
        // its title until setSelectDateButtonTitle replaces it.
        if (button != selectDateRange) {
            selectDateRange.setTitle(getString(R.string.driver_behaviour_date_range))
        }
    }
}
