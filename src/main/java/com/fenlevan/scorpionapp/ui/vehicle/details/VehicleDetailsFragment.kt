/*
 * Shows one vehicle's details on a drawer screen and lets the user pick another vehicle. After the
 * layout is inflated, onViewCreated inflates the modal container's layout into it and binds its
 * root view. It then creates the presenter, which at once pushes an empty vehicle. A tap on choose
 * vehicle goes through the presenter to openChooseVehicle. The picker's result comes back in
 * onActivityResult, and the presenter then loads that vehicle and calls setVehicle.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.home.vehicle.modal.VehicleDetailsModalContainer
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.util.extensions.activity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton

import kotlinx.android.synthetic.main.vehicle_details.view.*

class VehicleDetailsFragment : BaseDrawerFragment(), VehicleDetailsContract.View {

    companion object {
        private const val REQUEST_CODE_SELECT_VEHICLE = 1
    }

    lateinit var presenter: VehicleDetailsPresenter

    val vehicleDetails = VehicleDetailsModalContainer()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.vehicle_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The container's layout must be inflated into vehicleDetailsContainer before its root can
        // be found on the next line. Both must exist before the presenter is built, since its init
        // calls setVehicle, which uses vehicleDetails.
        context!!.activity!!.layoutInflater.inflate(vehicleDetails.getLayout(), requireView().vehicleDetailsContainer)
        vehicleDetails.view = view.findViewById(vehicleDetails.getRootId())
        presenter = VehicleDetailsPresenter(this)
        requireView().chooseVehicle.setOnClickListener { presenter.chooseVehiclePressed() }
        requireView().locate.setOnClickListener { menu?.openHome() }
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar((activity as AppCompatActivity), "", MenuToolbarButton(activity!!, menu!!), NotificationsToolbarButton(activity!!))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's request is handled, and only when an intent came back; resultCode is
        // not checked. The id is read from its extras under selected_vehicle_id.
        if (requestCode == REQUEST_CODE_SELECT_VEHICLE && data != null) {
            presenter.vehicleChosen(data.extras!!.getInt("selected_vehicle_id"))
        }
    }

    override fun setVehicle(vehicle: Vehicle?) {
        // A null vehicle clears the modal fields but leaves the choose vehicle and registration
        // texts as they were.
        if (vehicle == null) {
            vehicleDetails.clearFields()
        } else {
            vehicleDetails.setVehicle(vehicle, vehicleDetails.view!!)
            requireView().chooseVehicle.text = vehicle.searchTitle
            requireView().registration.text = vehicle.registration
        }
    }

    override fun openChooseVehicle() = startActivityForResult(Intent(activity!!, SelectVehicleActivity::class.java), REQUEST_CODE_SELECT_VEHICLE)

}
