/*
 * Shows a vehicle's privacy, garage and transport modes as three two-position selectors and passes
 * each user action to a presenter. onViewCreated builds the loading view and the presenter before
 * it wires the listeners, so selector changes and the choose vehicle tap reach the presenter as
 * booleans. Two activities are started for results, a vehicle picker and a privacy mode pop-up,
 * and onActivityResult tells them apart by request code. The presenter in turn drives the
 * selectors, the label and the loading view through the View methods.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import com.fenlevan.scorpionapp.ui.vehicle.dialogs.PrivacyModeActivity

import kotlinx.android.synthetic.main.vehicle_modes.view.*

class VehicleModesFragment : BaseDrawerFragment(), VehicleModesContract.View {

    companion object {
        private const val REQUEST_CODE_SELECT_VEHICLE = 1
        private const val REQUEST_CODE_PRIVACY_MODE = 2
    }

    // Selector positions: 1 means on and 0 means off. They are used both to read changes and to
    // set selections, so a change to position 1 reports true and setPrivacyChecked(false) selects
    // position 0.
    private val onIndex = 1
    private val offIndex = 0

    private lateinit var presenter: VehicleModesPresenter
    private lateinit var loading: LoadingView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.vehicle_modes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loading = LoadingView(activity!!)
        presenter = VehicleModesPresenter(this)
        requireView().chooseVehicle.setOnClickListener { presenter.chooseVehiclePressed() }
        requireView().privacyMode.setOnValueChangedListener { presenter.privacyValueChanged(it == onIndex) }
        requireView().garageMode.setOnValueChangedListener { presenter.garageModeValueChanged(it == onIndex) }
        requireView().transportMode.setOnValueChangedListener { presenter.transportModeValueChanged(it == onIndex) }
    }

    override fun toolbar(): CustomToolbar =
        CustomToolbar((activity as AppCompatActivity), getString(R.string.menu_modes), MenuToolbarButton(activity!!, menu!!), NotificationsToolbarButton(activity!!))

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_VEHICLE && data != null) {
            presenter.vehicleChosen(data.extras!!.getInt("selected_vehicle_id"))
        }
    
        // The pop-up's result is reported whether or not data came back: RESULT_OK counts as
        // accepted, and any other code, a cancel included, counts as declined.
        if (requestCode == REQUEST_CODE_PRIVACY_MODE) {
            presenter.privacyModePopUpResult(resultCode == Activity.RESULT_OK)
        }
    }

    // All three selectors are switched together; this view cannot enable any one of them alone.
    override fun enableCheckboxes(enable: Boolean) {
        requireView().privacyMode.isEnabled = enable
        requireView().transportMode.isEnabled = enable
        requireView().garageMode.isEnabled = enable
    }

    override fun setPrivacyChecked(checked: Boolean) {
        requireView().privacyMode.setSelected(if (checked) onIndex else offIndex)
    }

    override fun setGarageModeChecked(checked: Boolean) {
        requireView().garageMode.setSelected(if (checked) onIndex else offIndex)
    }

    override fun setTransportModeChecked(checked: Boolean) {
        requireView().transportMode.setSelected(if (checked) onIndex else offIndex)
    }

    override fun setVehicleLabel(title: String) {
        requireView().chooseVehicle.text = title
    }

    override fun openPrivacyModePopUp() = startActivityForResult(Intent(activity!!, PrivacyModeActivity::class.java), REQUEST_CODE_PRIVACY_MODE)


    override fun openChooseVehicle() = startActivityForResult(Intent(activity!!, SelectVehicleActivity::class.java), REQUEST_CODE_SELECT_VEHICLE)

    // These only toggle the visibility of the LoadingView built in onViewCreated, so neither may
    // be called before that.
    override fun showLoading() = loading.setVisible(true)
    override fun hideLoading() = loading.setVisible(false)
}
