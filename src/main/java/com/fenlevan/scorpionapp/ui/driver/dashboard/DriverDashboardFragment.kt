/*
 * Shows a driver's dashboard: score, journey count and duration, assigned vehicle, a journey list
 * in a bottom sheet, and privacy-mode controls. The fragment is a passive view. onViewCreated
 * creates the presenter with this fragment, routes clicks to it, and the presenter calls back into
 * showJourneys, the set overloads, the privacy-mode setters and the pop-ups. Privacy mode is
 * turned on through a separate activity whose RESULT_OK arrives in onActivityResult; it is turned
 * off from the alert dialog or the toolbar banner action. Views are looked up by id through
 * requireView on every callback, so the presenter must only call back while the fragment's view
 * exists.
 */
package com.fenlevan.scorpionapp.ui.driver.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.driver.DriverJourneyViewHolder
import com.fenlevan.scorpionapp.ui.vehicle.dialogs.PrivacyModeActivity as DriverPrivacyActivity
import com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails.JourneyDetailsActivity
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.extensions.ScoreableButton
import com.fenlevan.scorpionapp.ui.util.extensions.getActionBarHeight
import com.fenlevan.scorpionapp.ui.util.extensions.getScreenHeight
import com.fenlevan.scorpionapp.ui.util.extensions.setOnViewDrawnListener
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.toPx
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class DriverDashboardFragment : BaseDrawerFragment(), DriverDashboardContract.View {

    private lateinit var presenter: DriverDashboardContract.Presenter
    private lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var loading: LoadingView
    /**
     * Request code shared by startActivityForResult and the check in onActivityResult; both read
     * this one field, so they always match.
     */
    private var PRIVACY_MODE_RESULT = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.driver_dashboard, container, false)
    }

    override fun toolbar(): CustomToolbar? {
        return CustomToolbar(
            activity as AppCompatActivity,
            title = getString(R.string.driver_behaviour_driver_details_title),
            leftButton = MenuToolbarButton(activity!!, menu!!))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the soft keyboard hidden while this screen is shown.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        loading = LoadingView(activity!!)

        // loading is assigned first, so a presenter that calls showLoading while it is being
        // constructed finds it initialised.
        presenter = DriverDashboardPresenter(this)

        behavior = BottomSheetBehavior.from(view.findViewById(R.id.bottomSheet) as LinearLayout)
        // Binds each row to a DriverJourneyViewHolder. A tapped journey is passed to
        // presenter.journeyPressed, which decides what to open.
        view.findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(
            R.layout.driver_journey_list_item,
            { DriverJourneyViewHolder(it) },
            { journey: Journey -> presenter.journeyPressed(journey) })
        val background = ContextCompat.getColor(context!!, R.color.cell_dark_background)
        view.findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setDualBackgroundColor(background)

        requireView().findViewById<LinearLayout>(R.id.vehicleLocation).setOnClickListener {
            menu?.openVehicleLocation()
        }

        requireView().findViewById<LinearLayout>(R.id.privacyMode).setOnClickListener {
            presenter.privacyModePressed()
        }

        // Heights depend on measured sizes, so they are computed only after the view has been
        // drawn. Example: screen 1920, topContainer 600, 40.toPx() = 120, action bar 168. Peek
        // height is 1920 - 600 - 120 - 168 = 1032, and the expanded height is 1920 - 168 = 1752.
        view.setOnViewDrawnListener {
            // Set the peek height of the bottomsheet so that only the header is showing on open
            val peekHeight = (activity!!.getScreenHeight() - requireView().findViewById<LinearLayout>(R.id.topContainer).height - 40.toPx()) - activity!!.getActionBarHeight()
            val expandedHeight = (activity!!.getScreenHeight()) - activity!!.getActionBarHeight()
            behavior.peekHeight = peekHeight
            requireView().findViewById<LinearLayout>(R.id.bottomSheet).layoutParams.height = expandedHeight
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Privacy mode is turned on only when the request code matches and the result is OK. A
        // cancelled activity leaves the state unchanged.
        if(requestCode == PRIVACY_MODE_RESULT && resultCode == Activity.RESULT_OK) {
            presenter.updatePrivacyMode(true)
        }
    }

    override fun showJourneys(journeys: List<Journey>) {
        // The placeholder is shown only for an empty list. The items are still set, so an empty
        // result also clears any earlier rows.
        requireView().findViewById<RelativeLayout>(R.id.noJourneysText).setVisible(journeys.isEmpty())
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setItems(journeys)
    }

    override fun set(score: Int, journeyCount: String, journeyDuration: String) {
        requireView().findViewById<ScoreableButton>(R.id.score)?.setScore(score)
        requireView().findViewById<TextView>(R.id.journeyCount).text = journeyCount
        requireView().findViewById<TextView>(R.id.journeyDuration).text = journeyDuration
    }

    override fun set(registration: String) {
        requireView().findViewById<TextView>(R.id.assignedVehicle).text = registration
    }

    /**
     * Opens the vehicle screen with the vehicle id passed as the "vehicleId" extra.
     */
    override fun openVehicleScreen(vehicle: Vehicle) = startActivity<VehicleActivity>("vehicleId" to vehicle.id)

    /**
     * Opens the journey details with the journey string passed as the "journey" extra.
     */
    override fun openJourneyDetails(journey: String) = startActivity<JourneyDetailsActivity>("journey" to journey)

    override fun showLoading() = loading.setVisible(true)

    override fun hideLoading() = loading.setVisible(false)

    override fun showGenericError() {
        // Returns without a toast when the fragment is no longer attached to a context.
        if (context == null) return

        DropdownToast.show(DropdownToast.ERROR, R.string.login_error_generic)
    }

    /**
     * The icon and banner are updated only while a context exists. Otherwise the call does
     * nothing.
     */
    override fun setPrivacyModeOn() {
        context?.let { context ->
            requireView()
                .findViewById<ImageView>(R.id.privacyModeIcon)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.driver_privacy_enabled))

            // The banner's action button turns privacy mode off through the presenter, the same
            // path as confirming the disable dialog.
            menu?.customToolbar?.let { toolbar ->
                toolbar.notificationBanner?.show(getString(R.string.driver_privacy_nav_banner), context.getString(R.string.driver_privacy_disable_popup_disable)) {
                    presenter.updatePrivacyMode(false)
                }
            }
        }
    }

    override fun setPrivacyModeOff() {
        context?.let { context ->
            requireView()
                .findViewById<ImageView>(R.id.privacyModeIcon)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.driver_privacy_unlocked))

            // Hides the banner shown by setPrivacyModeOn, if there is one.
            menu?.customToolbar?.let { toolbar ->
                toolbar.notificationBanner?.hide()
            }
        }
    }

    override fun showPrivacyModeEnablePopUp() {
        // The result comes back to onActivityResult under PRIVACY_MODE_RESULT.
        startActivityForResult<DriverPrivacyActivity>(PRIVACY_MODE_RESULT)
    }

    override fun showPrivacyModeDisablePopUp() {
        AlertDialog.Builder(activity!!)
            .apply {
                // Cancel only closes the dialog. Only the positive button changes the privacy
                // mode.
                setNegativeButton(android.R.string.cancel, null)
                setPositiveButton(R.string.driver_privacy_disable_popup_disable) { _, _ ->
                    presenter.updatePrivacyMode(false)
                }
                setTitle(R.string.driver_privacy_disable_popup_disable)
                setMessage(R.string.driver_privacy_disable_popup_title)
            }
            .show()
    }
}
