/*
 * Defines the driver dashboard's view–presenter contract. The presenter handles journey,
 * vehicle-location and privacy-mode presses, and the view exposes loading state, the summary, the
 * journey list, privacy pop-ups and navigation.
 */
package com.fenlevan.scorpionapp.ui.driver.dashboard

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.Vehicle

interface DriverDashboardContract {

    interface View {

        fun showLoading()
        fun hideLoading()

        fun showGenericError()

        /**
         * The two set overloads differ only by parameters: this one fills the score and journey
         * summary, and the other fills the registration.
         */
        fun set(score: Int, journeyCount: String, journeyDuration: String)

        fun showJourneys(journeys: List<Journey>)

        fun showPrivacyModeEnablePopUp()
        fun showPrivacyModeDisablePopUp()

        fun setPrivacyModeOn()
        fun setPrivacyModeOff()

        fun openJourneyDetails(journey: String)
        fun openVehicleScreen(vehicle: Vehicle)

        fun set(registration: String)
    }

    interface Presenter {
        fun vehicleLocationPressed()
        fun journeyPressed(journey: Journey)

        fun privacyModePressed()
        fun updatePrivacyMode(enable: Boolean)
    }
}
