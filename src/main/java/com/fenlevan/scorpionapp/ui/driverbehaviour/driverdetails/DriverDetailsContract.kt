/*
 * Defines the two sides of the driver details screen. The presenter receives user actions such as
 * range buttons, date picks, paging and taps. It answers by calling the view to show loading
 * state, summary data, journey lists, errors or navigation.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import java.util.Date

interface DriverDetailsContract {

    interface View {
        fun showMainInfo(driverName: String, registration: String, journeyCount: String, totalJourneyDuration: String, score: Int)

        fun setSelectDateButtonTitle(from: Date?, to: Date?)
        fun highlightSevenDays()
        fun showGenericError()

        fun showLoading()
        fun hideLoading()

        fun showVehicleJourneys(journeys: List<BehaviourVehicleJourney>)
        fun addVehicleJourneys(journeys: List<BehaviourVehicleJourney>)

        fun showErrorRetrievingVehicleScore()

        fun openJourneyDetails(journey: String)
        fun openVehicleJourney(journey: String)
    }

    interface Presenter {
        fun vehicleJourneyPressed(journey: BehaviourVehicleJourney)
        fun loadVehicleJourneysNextPage()
        fun oneDayPressed()
        fun sevenDaysPressed()
        fun thirtyDaysPressed()
        fun scorePressed()
        /**
         * The presenter builds Dates from these as milliseconds and ignores the call unless both
         * are non-null.
         */
        fun dateRangeSelected(start: Long?, end: Long?)
        fun clearDateRangePressed()
    }
}
