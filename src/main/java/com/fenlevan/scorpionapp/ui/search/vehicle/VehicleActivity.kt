/*
 * Shows one vehicle on a clustered map with a details tray, acting as the passive view that
 * VehiclePresenter drives. onCreate builds the presenter from the intent extras, and the
 * presenter's constructor calls back into initFragments, so the tray is found and hidden before
 * onCreate returns. Lifecycle events are passed on to the presenter, and onMapReady tells it the
 * map can be drawn on. From then on the presenter calls the marker, camera, tray and error methods
 * here.
 */
package com.fenlevan.scorpionapp.ui.search.vehicle

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray.VehicleTrayFragment
import com.fenlevan.scorpionapp.ui.map.ClusteredCustomMapFragment
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.map.markers.VehicleCustomMapMarker
import com.fenlevan.scorpionapp.ui.util.extensions.hide
import com.fenlevan.scorpionapp.ui.util.extensions.show
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton

class VehicleActivity : BaseActivity(), CustomMapFragment.OnMapReadyListener, VehicleContract.View {

    private lateinit var map: ClusteredCustomMapFragment
    private lateinit var vehicleTrayFragment: VehicleTrayFragment

    private lateinit var presenter: VehiclePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_vehicle)

        val vehicleIdExtra = intent.extras?.getInt("vehicleId")
        // Bundle.getInt returns 0 for a missing key, so the driver's vehicle from settings is used
        // only when the intent has no extras at all; 0 is the final fallback.
        val vehicleIdArg = vehicleIdExtra ?: Injector.instance.settings.driver?.vehicleId ?: 0

        // The presenter's init calls initFragments right away, so setContentView must already have
        // run or the tray lookup finds nothing; a groupId of 0 turns off group filtering.
        presenter = VehiclePresenter(this, vehicleIdArg, intent.extras?.getInt("groupId") ?: 0)
        
        // This reference is replaced again in onMapReady with the fragment that reports ready.
        map = supportFragmentManager
                .findFragmentById(R.id.map) as ClusteredCustomMapFragment
    }

    /**
     * In driver mode the toolbar has only the back button; otherwise a notifications button is
     * added on the right.
     */
    override fun toolbar() = if (Injector.instance.settings.isDriverMode) {
        CustomToolbar(this, leftButton = BackToolbarButton(this))
    } else {
        CustomToolbar(this,
                leftButton = BackToolbarButton(this),
                rightButton = NotificationsToolbarButton(this))
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onBackPressed() {
        finish()
    }

    /* Map */
    override fun onMapReady(customMapFragment: CustomMapFragment) {
        // Polling starts only after this point, so markers are never drawn onto a map that is not
        // ready.
        map = customMapFragment as ClusteredCustomMapFragment
        presenter.mapReady()
    }

    override fun initFragments() {
        vehicleTrayFragment = supportFragmentManager
                .findFragmentById(R.id.vehicle_tray_fragment) as VehicleTrayFragment

        // The tray stays hidden until the presenter focuses a vehicle and calls
        // showVehicleTrayWithVehicle.
        vehicleTrayFragment.hide(this)
    }

    override fun showVehicleTrayWithVehicle(vehicle: Vehicle) {
        vehicleTrayFragment.show(this)

        vehicleTrayFragment.setVehicle(vehicle)
    }

    override fun drawMarkers(markers: List<VehicleCustomMapMarker>) {
        map.drawMarkers(markers)
    }

    override fun clearMarkers() {
        // Both plain map markers and clustered markers are removed; if gMap is still null, only
        // the cluster markers are cleared.
        map.gMap?.clear()
        map.clearClusterMarkers()
    }

    override fun moveCameraToPosition(position: LatLng) {
        // Zoom level 16 is used for every camera move to a vehicle.
        map.moveCamera(position, 16f)
    }

    override fun showNoSubscriptionError() {
        DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.error_subscription_expired))
    }

    override fun showNoPositionError() {
        DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.vehicle_details_error_no_position))
    }

    override fun showPrivacyError() {
        DropdownToast.showLong(DropdownToast.ERROR, getString(R.string.error_privacy_mode_enabled))
    }

    override fun showOnlyGroupVehiclesMessage(groupName: String) {
        // The "_group" placeholder in the string is replaced by the group name; nothing is shown
        // if there is no toolbar.
        customToolbar?.notificationBanner?.show(getString(R.string.vehicle_details_showing_filtered)
                .replace("_group", groupName), null, null)
    }
}
