/*
 * Defines the roles for the vehicle modes screen. The presenter drives three mode toggles, the
 * privacy confirmation pop-up, vehicle selection and a loading indicator, and the view reports
 * toggle changes and pop-up results back.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

interface VehicleModesContract {
    interface View {
        fun enableCheckboxes(enable: Boolean)
        fun setPrivacyChecked(checked: Boolean)
        fun setGarageModeChecked(checked: Boolean)
        fun setTransportModeChecked(checked: Boolean)
        fun setVehicleLabel(title: String)
        fun openPrivacyModePopUp()
        fun openChooseVehicle()
        fun showLoading()
        fun hideLoading()

    }

    interface Presenter {
        fun privacyModePopUpResult(accepted: Boolean)
        fun chooseVehiclePressed()
        fun vehicleChosen(id: Int)
        fun privacyValueChanged(activated: Boolean)
        fun garageModeValueChanged(activated: Boolean)
        fun transportModeValueChanged(activated: Boolean)
    }
}
