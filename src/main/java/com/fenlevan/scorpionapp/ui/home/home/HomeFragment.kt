/*
 * Runs the home screen: a clustered vehicle map, a search list, a group selector and a vehicle
 * tray, all driven by a HomePresenter. User actions are forwarded to the presenter: search picks,
 * button taps, map and marker clicks, ping requests and returns from the filters screen. The
 * presenter answers through the HomeContract.View methods below to draw markers, move the camera,
 * toggle panels and show errors or banners. The map arrives later through onMapReady, so map calls
 * use null-safe access and do nothing until then. Broadcasts on five actions go to the presenter,
 * the alert dialog or the alert repository.
 */
package com.fenlevan.scorpionapp.ui.home.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleDeserializer
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository
import com.fenlevan.scorpionapp.ui.home.VehicleAlertDialog
import com.fenlevan.scorpionapp.ui.home.activemodes.ActiveModesVehiclesActivity
import com.fenlevan.scorpionapp.ui.home.filters.FiltersActivity
import com.fenlevan.scorpionapp.ui.home.groups.VehicleGroupSelectorFragment
import com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray.VehicleTrayFragment
import com.fenlevan.scorpionapp.ui.map.ClusteredCustomMapFragment
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker
import com.fenlevan.scorpionapp.ui.util.extensions.createIntent
import com.fenlevan.scorpionapp.ui.util.extensions.getKeyboardSize
import com.fenlevan.scorpionapp.ui.util.extensions.text
import com.fenlevan.scorpionapp.ui.util.extensions.hide
import com.fenlevan.scorpionapp.ui.util.extensions.isVisible
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.show
import com.fenlevan.scorpionapp.ui.util.extensions.toggle
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import kotlinx.android.synthetic.main.home.*
import org.jetbrains.anko.browse
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class HomeFragment : BaseDrawerFragment(), CustomMapFragment.OnMapReadyListener,
    HomeContract.View {
    /**
     * Request code for the filters screen; onActivityResult matches on it alone and ignores the
     * result code and data.
     */
    private val ACTIVITY_FILTERS = 1

    /**
     * Stays null until onMapReady assigns it, so every earlier map call made through ?. is dropped
     * without effect.
     */
    var map: ClusteredCustomMapFragment? = null
    lateinit var vehicleGroups: VehicleGroupSelectorFragment
    lateinit var vehicleTray: VehicleTrayFragment
    lateinit var presenter: HomePresenter
    var receiver: BroadcastReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keyboard is kept hidden whenever this window gains focus, so it appears only once
        // the user focuses the search field.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // The presenter exists only from here on; reloadView and the modes-updated branch of the
        // receiver check isInitialized because they may run before this point.
        presenter = HomePresenter(this)

        //Initialize listeners
        searchList.setSearchableListItemListener { item, _ -> presenter.searchVehicleSelected(item as Vehicle) }

        groupsButton.setOnClickListener { vehicleGroups.toggle(activity as AppCompatActivity) }

        locationButton.setOnClickListener { map?.zoomToCurrentLocation() }

        filtersButton.setOnClickListener { startActivityForResult<FiltersActivity>(ACTIVITY_FILTERS); activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out) }

        // vehicleTray is lateinit, so initFragments must have assigned it before this line runs,
        // or access throws.
        vehicleTray.setOnPingRequestedListener { presenter.pingRequested(it) }

        //Set keyboard listener to resize list
        view.getKeyboardSize {
            if (searchList != null) {
                // The list height is 1.2 times the reported keyboard size; for example, a value of
                // 500 gives 600, truncated by toInt. The null check covers the synthetic view
                // lookup returning null when the view is absent.
                searchList.layoutParams.height = (it * 1.2).toInt()
                searchList.requestLayout()
            }
        }

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only these five actions are handled; any other action is ignored.
                when (intent.action) {
                    "broadcast_modes_updated" -> if (this@HomeFragment::presenter.isInitialized) presenter.modesUpdatedNotificationReceived()
                    "broadcast_alert_received" -> {
                        // Both extras are required here; a missing id throws at the !! before the
                        // dialog is shown.
                        val alertId = intent.getStringExtra("alertId")!!
                        val vehicleId = intent.getStringExtra("vehicleId")!!
                        VehicleAlertDialog.show(alertId, vehicleId)
                    }
                    "broadcast_alert_confirm", "broadcast_alert_deny" -> {
                        // The alert id arrives as a String, as for the received action; a missing or
                        // non-numeric id gives 0.
                        AlertEventRepository.acknowledge(intent.getStringExtra("alertId")?.toIntOrNull() ?: 0, intent.action == "broadcast_alert_confirm")
                    }
                    "broadcast_vehicles" -> presenter.viewReloaded()
                }
            }
        }

        // Each action gets its own IntentFilter on the same receiver object, so onDestroy needs
        // only one unregister call.
        registerAppReceiver("broadcast_modes_updated")
        registerAppReceiver("broadcast_alert_confirm")
        registerAppReceiver("broadcast_alert_deny")
        registerAppReceiver("broadcast_alert_received")
        registerAppReceiver("broadcast_vehicles")
    }

    private fun registerAppReceiver(action: String) {
        // The receiver is registered on the activity rather than the fragment, and as not
        // exported, so only broadcasts from inside this app reach it.
        activity!!.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun toolbar(): CustomToolbar {
        // menu!! requires the drawer menu to be set before the toolbar is built.
        return CustomToolbar(
            activity as AppCompatActivity,
            title = title,
            leftButton = MenuToolbarButton(activity!!, menu!!),
            rightButton = NotificationsToolbarButton(activity!!)
        )
    }

    override fun reloadView() {
        super.reloadView()
        if (::presenter.isInitialized) presenter.viewReloaded()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering is skipped when there is no activity or no receiver object to remove.
        if (activity != null && receiver != null) {
            activity?.unregisterReceiver(receiver)
        }
    }

    override fun onShow() {
        super.onShow()
        // The map type is refreshed each time the fragment is shown again.
        map?.refreshMapType()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            ACTIVITY_FILTERS -> {
                presenter.filterSelected()
            }
        }
    }

    override fun onMapReady(customMapFragment: CustomMapFragment) {
        // The map fragment in this layout must be the clustered subclass, or the cast throws.
        this.map = customMapFragment as ClusteredCustomMapFragment

        map?.setOnMapClickListener { presenter.mapClicked() }

        map?.setOnItemClickListener { presenter.markerClicked(it as VehicleCustomMapMarker) }

        // Both click listeners are attached before the presenter is told the map is ready, so the
        // map is fully wired when the presenter starts using it.
        presenter.mapReady()

        // The country code is delivered through a callback and may be null; it is passed on
        // unchanged.
        map?.getCountryCode { code: String? ->
            presenter.countryCode(code)
        }
    }

    override fun initFragments() {
        // The casts require these layout ids to host exactly these fragment types.
        vehicleGroups =  childFragmentManager.findFragmentById(R.id.vehicle_group_fragment) as VehicleGroupSelectorFragment
        // The lambda reads presenter only when a group is picked, so it can be set before
        // onViewCreated creates the presenter.
        vehicleGroups.setOnVehicleGroupSelectedListener { presenter.groupSelected(it) }

        vehicleTray = childFragmentManager.findFragmentById(R.id.vehicle_tray_fragment) as VehicleTrayFragment
    }

    override fun hideVehicleTray(){
        vehicleTray.hide()
    }

    override fun hideGroupsSelector() {
        vehicleGroups.hide(activity as AppCompatActivity)
    }

    override fun showVehicleTrayWithVehicle(vehicle: Vehicle) {
        // Nothing is shown once the fragment is detached, because show needs the activity.
        if (activity == null) return

        vehicleTray.show(activity as AppCompatActivity)
        vehicleTray.setVehicle(vehicle)
    }

    override fun drawMarkers(markers: List<VehicleCustomMapMarker>) {
        map?.drawMarkers(markers)
    }

    override fun clearMarkers() {
        // Clears the objects on the underlying map, then the cluster markers.
        map?.gMap?.clear()
        map?.clearClusterMarkers()
    }

    override fun moveCameraToPosition(position: LatLng, zoom: Float) {
        map?.moveCamera(position, zoom)
    }

    override fun zoomToBounds(bounds: LatLngBounds) {
        // The zoom runs 500 ms later on the calling thread's looper, and map is read only at that
        // moment.
        Handler().postDelayed({
            map?.zoomToBounds(bounds)
        }, 500)
    }

    override val zoomLevel: Float get() {
        // Throws when the map, its GoogleMap or its camera position is not yet available.
        return map?.gMap?.cameraPosition?.zoom!!
    }

    override fun resetCamera() {
        map?.resetCamera()
    }

    override fun setVehiclesButtonState(selected: Boolean) {
        groupsButton.isSelected = selected
    }

    override fun setFiltersButtonState(selected: Boolean) {
        filtersButton.isSelected = selected
    }

    override fun refreshVehicleGroupsList() {
        vehicleGroups.refreshGroups()
    }

    override fun setSearchVehicles(vehicles: List<Searchable>) {
        searchList?.setItems(vehicles, false)
    }

    override fun showSearchVehicleList(show: Boolean) {
        // Fades run only when the visibility actually changes, so repeated calls with the same
        // flag do not restart the 300 ms animation.
        if(show && !searchList.isVisible()) searchList?.fadeIn(300)
        if(!show && searchList.isVisible()) searchList?.fadeOut(300)
    }

    override fun unfocusSearch() {
        menu?.customToolbar?.removeSearchFocus()
    }

    override fun showLoadingIndicator(show: Boolean) {
        loading?.setVisible(show)
    }

    override fun sendUnreadBroadcast(unread: String) {
        // The unread count is sent through the drawer menu as a String extra named "unread" on the
        // notifications action.
        menu?.sendBroadcast(AnkoInternals.createIntent("broadcast_notifications", arrayOf<Pair<String, Any?>>("unread" to unread)))
    }

    override fun hideGroupsButton() {
        groupsButton.setVisible(false)
    }

    override fun hideFiltersButton() {
        filtersButton.setVisible(false)
    }

    override fun hideCrashDetectionMenuItem(hide: Boolean) {
        // Posted to the UI thread so the presenter may call from any thread; nothing happens if
        // the fragment has no context.
        context?.runOnUiThread {
            menu?.getItemView(R.string.menu_crash_detection)?.setVisible(!hide)
        }
    }

    override fun hideDriverBehaviourMenuItem(hide: Boolean) {
        context?.runOnUiThread {
            menu?.getItemView(R.string.menu_driver_behaviour)?.setVisible(!hide)
        }
    }

    override fun showVehiclesError() {
        DropdownToast.showLong(DropdownToast.ERROR, R.string.home_vehicles_error)
    }

    override fun showNoSubscriptionError() {
        DropdownToast.showLong(DropdownToast.ERROR, R.string.error_subscription_expired)
    }

    override fun showNoPositionError() {
        DropdownToast.showLong(DropdownToast.ERROR, R.string.vehicle_details_error_no_position)
    }

    override fun showPrivacyError() {
        DropdownToast.showLong(DropdownToast.ERROR, R.string.error_privacy_mode_enabled)
    }

    override fun showGarageNotificationBanner(registration: String, onClickListener: () -> Unit) {
        // The placeholder "_registration" in the banner text is replaced with the vehicle's
        // registration, and tapping the action runs onClickListener.
        menu?.customToolbar?.notificationBanner?.show(
                R.string.notification_banner_mode_active_garage.text.replace("_registration", registration),
                R.string.notification_banner_mode_disable.text,
                onClickListener)
    }

    override fun showTransportNotificationBanner(registration: String, onClickListener: () -> Unit) {
        menu?.customToolbar?.notificationBanner?.show(
                    R.string.notification_banner_mode_active_transport.text.replace("_registration", registration),
                R.string.notification_banner_mode_disable.text,
                onClickListener)
    }

    override fun showSeveralVehiclesNotificationBanner(onClickListener: () -> Unit) {
        // Unlike the single-vehicle banners, this one has no registration to insert.
        menu?.customToolbar?.notificationBanner?.show(
                R.string.notification_banner_mode_active_several.text,
                R.string.notification_banner_mode_view_all.text,
                onClickListener)
    }

    override fun hideNotificationBanner() {
        menu?.customToolbar?.notificationBanner?.hide()
    }

    override fun openVehiclesWithActiveModes(vehicles: List<Vehicle>) {
        // Each vehicle is written to a String through VehicleDeserializer.write, and the list goes
        // to the next screen as the "vehicles" extra.
        activity?.startActivity<ActiveModesVehiclesActivity>("vehicles" to vehicles.map { VehicleDeserializer().write(it).toString() })
    }

    override fun showGenericError() {
        DropdownToast.showLong(DropdownToast.ERROR, R.string.login_error_generic)
    }

    override fun logout() {
        menu?.logout()
    }

    override fun showNewUserNoSubsError() {
        // "_brand" in the message becomes the app name; the positive button opens the subscription
        // page in a browser, and the negative button only dismisses the dialog.
        val dialog = AlertDialog.Builder(activity!!)
                                    .setMessage(getString(R.string.new_user_no_sub_title).replace("_brand", App.instance.appName))
                                    .setPositiveButton(getString(R.string.new_user_no_sub_go)) { _, _ ->
                                                                                                    activity?.run {
                                                                                                        browse(url = "https://portal.example/customer/subscription/list/")
                                                                                                    }
                                                                                                }
                                    .setNegativeButton(getString(R.string.new_user_no_sub_later)) { _, _ ->  }
                                    .create()

        dialog.show()
    }
}
