/*
 * Loads pages of journeys for a time range and an optional vehicle filter, and remembers the last
 * filter, range and response so later calls can change one of them or fetch the next page. Each
 * public getJourneys overload updates the stored state and restarts at page 0, while getNextPage
 * and hasNext read the page data of the last response. Results, loading and errors reach the
 * caller only through the four constructor callbacks.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.ui.domain.JourneyRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository

class JourneyManager(private val onJourneysLoaded: (List<Journey>) -> Unit,
                     private val onNextPageLoaded: (List<Journey>) -> Unit,
                     private val onLoading : () -> Unit,
                     private val onError : () -> Unit) {
    /**
     * Last response received; while it is null, hasNext returns false and getNextPage requests
     * page 0.
     */
    private var journeyList: JourneyList? = null

    /**
     * Null means no vehicle filter; any non-null value, including -1, sends loads through the
     * vehicle lookup.
     */
    private var currentFilter: Int? = null
    private var currentRangeStart : Long = 0
    private var currentRangeEnd : Long = 0

    fun getJourneys(vehicleId: Int?, start: Long, end: Long) {
        currentFilter = vehicleId
        currentRangeStart = start
        currentRangeEnd = end
        getFilteredJourneys(vehicleId, start, end, 0)
    }

    fun getJourneys(start: Long, end: Long) {
        currentRangeStart = start
        currentRangeEnd = end
        getFilteredJourneys(currentFilter, start, end, 0)
    }

    fun getJourneys(vehicleId: Int?) {
        currentFilter = vehicleId
        getFilteredJourneys(vehicleId, currentRangeStart, currentRangeEnd, 0)
    }

    fun getNextPage() {
        // Asks for the page after the one last received, so currentPage 2 requests page 3, keeping
        // the stored filter and range.
        getFilteredJourneys(currentFilter, currentRangeStart, currentRangeEnd, if (journeyList != null) journeyList!!.meta!!.currentPage!! + 1 else 0)
    }

    fun hasNext() : Boolean {
        // True while the last page received is below the total, e.g. currentPage 2 of totalPages
        // 3.
        return journeyList != null && journeyList!!.meta!!.currentPage!! < journeyList!!.meta!!.totalPages!!
    }

    private fun getFilteredJourneys(vehicleId: Int?, start: Long, end: Long, page: Int) {
        if (vehicleId != null) {
            // If the vehicle lookup returns null, the unfiltered request is made instead;
            // onLoading is signalled only after a vehicle is found.
            VehicleRepository.getVehicle(currentFilter!!, true,  {
                it?.let {
                    onLoading()
                    JourneyRepository.getJourneys(it, start.toString(), end.toString(), page,  { journeys ->
                        manageSuccess(journeys)
                    }, { onError() })
                } ?: getUnfilteredJourneys(start, end, page)
            }, { onError() })
        } else {
            getUnfilteredJourneys(start, end, page)
        }
    }

    private fun getUnfilteredJourneys(start: Long, end: Long, page: Int?) {
        onLoading()
        JourneyRepository.getJourneys(start.toString(), end.toString(), page,  { journeys ->
            manageSuccess(journeys)
        }, { onError() })
    }

    private fun manageSuccess(journeys: JourneyList) {
        journeyList = journeys
        // A response numbered page 1 replaces the shown list; any other page number is appended to
        // it.
        if (journeys.meta!!.currentPage == 1) {
            onJourneysLoaded(journeys.journeys!!)
        } else {
            onNextPageLoaded(journeys.journeys!!)
        }
    }
}
