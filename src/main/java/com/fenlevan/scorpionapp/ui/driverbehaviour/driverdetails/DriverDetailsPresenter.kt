/*
 * Drives the driver details screen for one vehicle by turning button presses and date picks into
 * time ranges for a VehicleJourneysManager, whose callbacks feed the view. The manager must be
 * built first in init, because the seven-day load that follows uses it, so the view already
 * receives loading calls during construction. Tapping a journey fetches it separately through
 * JourneyRepository and opens its details as serialized text.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.data.models.JourneyDeserializer
import com.fenlevan.scorpionapp.ui.domain.JourneyRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.reduce
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import com.fenlevan.scorpionapp.ui.util.extensions.secondsRangeToTime
import com.fenlevan.scorpionapp.ui.util.extensions.timestampAddDays
import java.util.Date

class DriverDetailsPresenter(private val view: DriverDetailsContract.View, private val vehicleId: Int): DriverDetailsContract.Presenter {

    private var vehicleJourneysManager: VehicleJourneysManager

    init {

        // The four callbacks handle, in order, a full result with summary and vehicle, a further
        // page of journeys, the start of a load, and a failure; all but the loading one hide the
        // spinner first.
        vehicleJourneysManager = VehicleJourneysManager(
                { journeys, summary, vehicle ->
                    view.hideLoading()
                    view.showVehicleJourneys(journeys)
                    // A missing name or registration shows as blank text, a missing count as "0"
                    // and a missing total time as zero seconds.
                    val driverName = vehicle.driverName ?: ""
                    val registration = vehicle.registration ?: ""
                    val journeyCount = summary.journeyCount?.toString() ?: "0"
                    val duration = (summary.totalJourneyTime ?: 0L).secondsRangeToTime()
                    val score = summary.score?.toInt() ?: 0
                    view.showMainInfo(driverName, registration, journeyCount, duration, score)
                },
                { journeys ->
                    view.hideLoading()
                    view.addVehicleJourneys(journeys)
                },
                {
                    view.showLoading()
                },
                {
                    view.hideLoading()
                    view.showErrorRetrievingVehicleScore()
                }
        )

        sevenDaysPressed()

    }

    override fun vehicleJourneyPressed(journey: BehaviourVehicleJourney) {
        view.showLoading()
        // Inside the success lambda, journey names the fetched journey and shadows the pressed
        // list item.
        JourneyRepository.getJourney(vehicleId, journey.startDate.toString(), journey.endDate.toString(), { journey ->
            view.hideLoading()
            journey.reduce(30)
            Analytics.getInstance().setKey("journey_details", "${journey.vehicleId} ${journey.startTime} ${journey.endTime}")
            view.openJourneyDetails(JourneyDeserializer().write(journey).toString())
        }, { e ->
            view.hideLoading()
            // A failed fetch here shows the same error as a failed list load.
            view.showErrorRetrievingVehicleScore()
        })
    }

    override fun loadVehicleJourneysNextPage() {
        // Paging does nothing once the manager reports no further page.
        if (vehicleJourneysManager.hasNext()) {
            vehicleJourneysManager.getNextPage()
        }
    }

    override fun oneDayPressed() {
        val end = Date().timestamp
        // Each preset window ends now; for example, the one-day range starts at now shifted back
        // one day by timestampAddDays.
        val start = end.timestampAddDays(-1)
        vehicleJourneysManager.getJourneys(vehicleId, start, end)
    }

    override fun sevenDaysPressed() {
        val end = Date().timestamp
        val start = end.timestampAddDays(-7)
        vehicleJourneysManager.getJourneys(vehicleId, start, end)
    }

    override fun thirtyDaysPressed() {
        val end = Date().timestamp
        val start = end.timestampAddDays(-30)
        vehicleJourneysManager.getJourneys(vehicleId, start, end)
    }

    override fun dateRangeSelected(start: Long?, end: Long?) {
        // Both bounds must be set; a call with only one keeps the current range.
        if (start != null && end != null) {
            val startDate = Date(start)
            val endDate = Date(end)
            view.setSelectDateButtonTitle(startDate, endDate)
            vehicleJourneysManager.getJourneys(vehicleId,
                    startDate.timestamp, endDate.timestamp)
        }
    }

    override fun scorePressed() {
        vehicleJourneysManager.updateOrder()
    }

    override fun clearDateRangePressed() {
        sevenDaysPressed()
        view.highlightSevenDays()
    }
}
