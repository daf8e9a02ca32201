/*
 * Shows a paged list of vehicle behaviour scores in a bottom sheet beneath a collapsible filter
 * panel, with one-, seven- and thirty-day presets, a custom date range, a group picker and a
 * vehicle search. Every user action is forwarded to a presenter, and the presenter drives the
 * screen back through the View contract methods: filling or extending the list, setting button
 * titles, and showing loading or errors. The filtersCollapsed flag decides both the filter panel's
 * layout and the bottom sheet's peek height, which is recomputed after each toggle and on every
 * keyboard size change. The date range and group pickers are started for a result, and
 * onActivityResult routes each answer back to the presenter by its request code. The lateinit
 * fields are set in onViewCreated, so the other callbacks work only after it has run.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.recyklerview.ExpandableGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails.DriverDetailsActivity
import com.fenlevan.scorpionapp.ui.journeys.daterange.DateRangeActivity
import com.fenlevan.scorpionapp.ui.util.extensions.getRealScreenHeight
import com.fenlevan.scorpionapp.ui.util.extensions.format
import com.fenlevan.scorpionapp.ui.util.extensions.withColor
import com.fenlevan.scorpionapp.ui.util.extensions.ExpandableRelativeLayout
import com.fenlevan.scorpionapp.ui.util.extensions.hasNavBar
import com.fenlevan.scorpionapp.ui.util.extensions.getDimen
import com.fenlevan.scorpionapp.ui.util.extensions.getDrawable
import com.fenlevan.scorpionapp.ui.util.extensions.toPx
import com.fenlevan.scorpionapp.ui.util.extensions.getAbsoluteTop
import com.fenlevan.scorpionapp.ui.util.extensions.getAbsoluteBottom
import com.fenlevan.scorpionapp.ui.util.extensions.getSoftButtonsBarHeight
import com.fenlevan.scorpionapp.ui.util.extensions.visible
import com.fenlevan.scorpionapp.ui.util.extensions.setOnViewDrawnListener
import com.fenlevan.scorpionapp.ui.util.extensions.KeyboardHandler
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.iconbutton.IconButton
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.tableselection.TableSelectionActivity
import com.fenlevan.scorpionapp.ui.util.views.tableselection.TableSelectionItem
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons

import java.util.Date

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.support.v4.startActivity

/**
 * Acts as the View half of the DriverBehaviourContract, and DriverBehaviourPresenter receives this
 * instance as its view.
 */
class DriverBehaviourFragment : BaseDrawerFragment(), DriverBehaviourContract.View {
    private lateinit var loading: LoadingView
    private lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var presenter: DriverBehaviourContract.Presenter
    /**
     * It is null until onViewCreated runs, and screenHeight counts a null handler as a keyboard of
     * size zero.
     */
    var keyboardHandler: KeyboardHandler? = null
    private lateinit var filterButtons: List<View>
    /**
     * It starts out true, and toggleFilters flips it when called without an argument.
     */
    var filtersCollapsed = true

    /**
     * The dimension resource is converted with toInt, which drops any fractional pixel.
     */
    val filtersExpandedHeight: Int
        get() = getDimen(R.dimen.behaviour_filters_expanded).toInt()
    val topContainerCollapsedHeight: Int
        get() = getDimen(R.dimen.behaviour_top_container).toInt()
    /**
     * This is the visible height: the real screen height minus the current keyboard size and the
     * soft buttons bar, for example 1920 - 800 - 0 = 1120 while a keyboard is open.
     */
    val screenHeight: Int
        get() {
            val height = activity!!.getRealScreenHeight() - (keyboardHandler?.currentSize ?: 0)
            return height - (view?.getSoftButtonsBarHeight() ?: 0)
        }
    /**
     * Places the top of the sheet 10dp below the filter panel. When the panel is collapsed its
     * height is 0, so its top edge is used; when expanded, its bottom edge is used. For example,
     * screenHeight 1800, a filter top at 500 and 10.toPx() = 30 give 1800 - 500 - 30 = 1270 on a
     * device with a nav bar.
     */
    val behaviorPeekHeight: Int
        get() {
            val missingNavbar =
                if (hasNavBar) 0 else getDimen(R.dimen.android_nav_bar_height).toInt()
            return if (filtersCollapsed) screenHeight - requireView().findViewById<ExpandableRelativeLayout>(R.id.filterContainer).getAbsoluteTop() - 10.toPx() + missingNavbar
            else screenHeight - requireView().findViewById<ExpandableRelativeLayout>(R.id.filterContainer).getAbsoluteBottom() - 10.toPx() + missingNavbar
        }

    companion object {
        const val INTENT_VEHICLE_ID_KEY = "vehicleId"

        /**
         * These two codes are the only way onActivityResult can tell the date range result from
         * the group result.
         */
        private const val REQUEST_CODE_SELECT_RANGE = 1
        private const val REQUEST_CODE_SELECT_GROUP = 2
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.driver_behaviour, container, false)

    /**
     * It needs a non-null activity and menu, because both are force-unwrapped.
     */
    override fun toolbar(): CustomToolbar = CustomToolbar(
        activity as AppCompatActivity,
        super.title,
        MenuToolbarButton(activity!!, menu!!)
    )

    /**
     * The fields are assigned before any listener is registered, because the draw, keyboard and
     * click callbacks read filterButtons, presenter and behavior. The first draw collapses the
     * filters, which also sets the initial peek height.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keyboard stays hidden when the screen opens, even though the search field is
        // present.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Save filters
        filterButtons = listOf(
            view.findViewById<Button>(R.id.oneDay),
            view.findViewById<Button>(R.id.sevenDays),
            view.findViewById<Button>(R.id.thirtyDays),
            view.findViewById<IconButton>(R.id.selectDateRange)
        )

        // Loading
        loading = LoadingView(activity!!)

        // Presenter
        presenter = DriverBehaviourPresenter(this)

        // Init bottom sheet
        behavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheet))

        // Setup recycleradapter
        view.findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)
            .setAdapter(R.layout.driver_behaviour_list_item) { DriverBehaviourViewHolder(it) }
        // Alternative background
        view.findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)
            .setDualBackgroundColor(ContextCompat.getColor(context!!, R.color.cell_dark_background))
        // Load more
        view.findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)
            .setOnScrollWillEndListener { presenter.loadVehicleScoresNextPage() }

        // collapse filters on start
        view.setOnViewDrawnListener { toggleFilters(collapse = true) }

        // Update peek height on keyboard events
        keyboardHandler =
            KeyboardHandler(view, { behavior.setPeekHeight(behaviorPeekHeight) })

        // Toggle filters on header click
        requireView().findViewById<RelativeLayout>(R.id.filtersHeader).setOnClickListener {
            // Called without an argument, so each header tap inverts the current collapsed state.
            toggleFilters()
        }

        // Filter buttons
        requireView().findViewById<Button>(R.id.oneDay).setOnClickListener {
            // The button is highlighted before the presenter is told. Because this is not the date
            // range button, the date range title is also reset to its default label.
            highlightButton(it)
            presenter.oneDayPressed()
        }
        requireView().findViewById<Button>(R.id.sevenDays).setOnClickListener {
            highlightButton(it)
            presenter.sevenDaysPressed()
        }
        requireView().findViewById<Button>(R.id.thirtyDays).setOnClickListener {
            highlightButton(it)
            presenter.thirtyDaysPressed()
        }
        requireView().findViewById<IconButton>(R.id.selectDateRange).setOnClickListener {
            // Highlighting turns the date range icon into an x right away, but the range reaches
            // the presenter only through onActivityResult.
            highlightButton(it)

            val intent = Intent(activity!!, DateRangeActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_SELECT_RANGE)
        }

        // Clear date range
        requireView().findViewById<IconButton>(R.id.selectDateRange).icon?.setOnClickListener {
            // The icon inside the date range button has its own click target; once highlighted it
            // shows the x that clears the range.
            presenter.clearDateRangePressed()
        }

        // My score
        requireView().findViewById<LinearLayout>(R.id.score).setOnClickListener {
            // The presenter decides what a tap on the score area does.
            presenter.scorePressed()
        }

        // Group chooser
        requireView().findViewById<IconButton>(R.id.selectGroup).setOnClickListener {
            // The presenter decides whether to open the chooser; the chooser comes back through
            // showGroupChooser.
            presenter.selectGroupPressed()
        }

        // Search
        requireView().findViewById<SearchableEditText>(R.id.searchVehicle).displayIcon = true
        // The field's current full text is read again on every change and passed on.
        requireView().findViewById<SearchableEditText>(R.id.searchVehicle).setOnQueryChanged {
            presenter.vehicleSearched(requireView().findViewById<SearchableEditText>(R.id.searchVehicle).text.toString())
        }
    }

    /**
     * Each reload resets the screen to the seven-day preset, both in the UI and in the presenter.
     */
    override fun reloadView() {
        super.reloadView()

        // Default to the seven days filter
        highlightButton(requireView().findViewById<Button>(R.id.sevenDays))
        presenter.sevenDaysPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SELECT_RANGE) {
            // Runs whatever the result code is; both values are null when no data comes back or
            // no range was picked (a single day), and the presenter then keeps the current range.
            presenter.dateRangeSelected(
                data?.extras?.get("start") as Long?,
                data?.extras?.get("end") as Long?
            )
        }

        // The group chooser's answer is handled separately from the date range answer above.
        if (requestCode == REQUEST_CODE_SELECT_GROUP) {
            // Any result other than RESULT_OK, including a cancelled chooser, reaches the
            // presenter as null.
            if (resultCode == Activity.RESULT_OK) {
                presenter.groupSelected(data?.getSerializableExtra("selectedId") as TableSelectionItem)
            } else {
                presenter.groupSelected(null)
            }
        }
    }

    /**
     * Passes the vehicle id under INTENT_VEHICLE_ID_KEY as an intent extra.
     */
    override fun openVehicleScoreDetails(vehicleId: Int) {
        startActivity<DriverDetailsActivity>(INTENT_VEHICLE_ID_KEY to vehicleId)
    }

    /**
     * Replaces the whole list, as opposed to addVehicleScores.
     */
    override fun showVehicleScores(scores: List<BehaviourVehicleScore>) {
        requireView().findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)?.setItems(scores)
    }

    /**
     * Appends a page, typically the one asked for by the scroll-will-end listener set in
     * onViewCreated.
     */
    override fun addVehicleScores(scores: List<BehaviourVehicleScore>) {
        requireView().findViewById<ExpandableGenericRecyclerView>(R.id.recyclerView)?.addItems(
            scores
        )
    }

    /**
     * It shows the same generic string as showGenericError.
     */
    override fun showErrorRetrievingVehicleScore() {
        DropdownToast.show(
            DropdownToast.ERROR,
            R.string.login_error_generic
        )
    }

    /**
     * When both dates are set, the title becomes "dd/MM/yyyy - dd/MM/yyyy". If either date is
     * null, the default date range label is shown instead.
     */
    override fun setSelectDateButtonTitle(from: Date?, to: Date?) {
        requireView().findViewById<IconButton>(R.id.selectDateRange).setTitle(if (from != null && to != null) "${from.format("dd/MM/yyyy")} - ${to.format("dd/MM/yyyy")}" else getString(R.string.driver_behaviour_date_range))
    }

    /**
     * If the fragment has no activity, nothing is started. The list is passed as the "items"
     * extra.
     */
    override fun showGroupChooser(items: List<TableSelectionItem>) {
        activity?.let {
            startActivityForResult(
                AnkoInternals.createIntent(it, TableSelectionActivity::class.java, arrayOf("items" to items)),
                REQUEST_CODE_SELECT_GROUP
            )
        }
    }

    /**
     * A null name puts back the default group label.
     */
    override fun showSelectedGroup(name: String?) {
        requireView().findViewById<IconButton>(R.id.selectGroup).setTitle(
            name ?: getString(R.string.driver_behaviour_filter_group)
        )
    }

    override fun showGenericError() {
        DropdownToast.show(
            DropdownToast.ERROR,
            R.string.login_error_generic
        )
    }

    override fun showLoading() {
        loading.visible = true
    }

    override fun hideLoading() {
        loading.visible = false
    }

    /**
     * Highlights the preset without calling sevenDaysPressed, so the presenter can update the UI
     * without triggering itself again.
     */
    override fun highlightSevenDays() {
        highlightButton(requireView().findViewById<Button>(R.id.sevenDays))
    }

    /**
     * Opening the panel makes the top container tall enough for the panel as well; for example,
     * with a collapsed height of 60 and an expanded height of 120, the container goes from 60 to
     * 180. Collapsing sets the panel to 0 and hides it.
     */
    private fun toggleFilters(collapse: Boolean = !filtersCollapsed) {
        filtersCollapsed = collapse

        if (!collapse) {
            requireView().findViewById<ExpandableRelativeLayout>(R.id.filterContainer).layoutParams.height =
                filtersExpandedHeight
            requireView().findViewById<ExpandableRelativeLayout>(R.id.filterContainer).visible = true
            requireView().findViewById<ImageView>(R.id.filtersArrow)
                .setImageDrawable(resources.getDrawable(R.drawable.behaviour_filters_expanded))
            requireView().findViewById<LinearLayout>(R.id.topContainer).layoutParams.height =
                topContainerCollapsedHeight + filtersExpandedHeight
        } else {
            requireView().findViewById<ExpandableRelativeLayout>(R.id.filterContainer).layoutParams.height =
                0
            requireView().findViewById<ExpandableRelativeLayout>(R.id.filterContainer).visible =
                false
            requireView().findViewById<ImageView>(R.id.filtersArrow)
                .setImageDrawable(resources.getDrawable(R.drawable.behaviour_filters_collapsed))
            requireView().findViewById<LinearLayout>(R.id.topContainer).layoutParams.height =
                topContainerCollapsedHeight
        }

        // The peek height is computed in a later main-thread message, after this call returns, so
        // that it reads the filter panel's edges after the new layout heights have been applied.
        Handler().postDelayed({ behavior.setPeekHeight(behaviorPeekHeight) }, 1)
    }

    /**
     * Of the four filter buttons, the one passed in gets the red selected background with white
     * text, and all the others get the bordered background with dark gray text.
     */
    private fun highlightButton(button: View) {
        filterButtons.forEach {
            if (button == it) {
                // White text
                it.background =
                    getDrawable(R.drawable.bg_behaviour_filter_selected).withColor(
                        R.color.fleet_red
                    )
                (it as? Button)?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.md_white_1000
                    )
                )
                (it as? IconButton)?.textView?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.md_white_1000
                    )
                )
                // Only the date range button swaps its icon when selected, and the x it shows is
                // the clear target set up in onViewCreated.
                if (it == requireView().findViewById<IconButton>(R.id.selectDateRange)) {
                    // Change 'show' icon to delete 'x'
                    requireView().findViewById<IconButton>(R.id.selectDateRange).icon?.setImageDrawable(
                        IconDrawable(
                            context,
                            FontAwesomeIcons.fa_times
                        )
                            .colorRes(R.color.md_white_1000)
                            .sizeDp(25)
                    )
                }
            } else {
                // Gray text
                it.background = context!!.getDrawable(R.drawable.bg_bordered)
                (it as? Button)?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.theme_text_gray_dark
                    )
                )
                (it as? IconButton)?.textView?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.theme_text_gray_dark
                    )
                )
                // When the date range button is not selected, its icon goes back to the calendar.
                if (it == requireView().findViewById<IconButton>(R.id.selectDateRange)) {
                    // Change delete 'x' back to the calendar icon
                    requireView().findViewById<IconButton>(R.id.selectDateRange).icon?.setImageDrawable(
                        context!!.getDrawable(R.drawable.behaviour_calendar)
                    )
                }
            }
        }

        // Choosing any preset resets the date range title, so the dates of an earlier custom range
        // are no longer shown.
        if (button != requireView().findViewById<IconButton>(R.id.selectDateRange)) {
            // Clear text
            requireView().findViewById<IconButton>(R.id.selectDateRange)
                .setTitle(getString(R.string.driver_behaviour_date_range))
        }
    }
}
