/*
 * Loads a vehicle's journeys page by page from DriverBehaviourRespository and passes them to the
 * caller's callbacks, keeping the loaded list, summary, vehicle and paging meta between calls.
 * getJourneys must run first, because it sets the vehicle and date range that getNextPage and
 * updateOrder reuse. Every result passes through applyFilters, which sorts by score for the
 * current order. A reply whose meta says page 1 replaces the stored list and fires
 * onJourneysLoaded; any other page is appended and fires onNextPageLoaded.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourney
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyList
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneySummary
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyVehicle
import com.fenlevan.scorpionapp.data.models.Meta
import com.fenlevan.scorpionapp.ui.domain.DriverBehaviourRespository
import org.jetbrains.anko.doAsync

class VehicleJourneysManager(
    private val onJourneysLoaded: (List<BehaviourVehicleJourney>, BehaviourVehicleJourneySummary, BehaviourVehicleJourneyVehicle) -> Unit,
    private val onNextPageLoaded: (List<BehaviourVehicleJourney>) -> Unit,
    private val onLoading: () -> Unit,
    private val onError: () -> Unit
) {

    private var journeyList: MutableList<BehaviourVehicleJourney> = mutableListOf()
    private var summary: BehaviourVehicleJourneySummary? = null
    private var vehicle: BehaviourVehicleJourneyVehicle? = null
    private var currentMeta: Meta? = null
    internal var isFirstTime = true
    private var vehicleId = 0
    private var currentRangeStart = 0L
    private var currentRangeEnd = 0L
    private var currentOrder = VehicleJourneysOrderBy.DEFAULT

    fun getJourneys(vehicleId: Int, start: Long, end: Long) {
        this.currentRangeStart = start
        this.currentRangeEnd = end
        this.vehicleId = vehicleId
        getFilteredJourneys(vehicleId, start, end, 0)
    }

    fun getNextPage() {
        // Requests the page after the last reply's currentPage, or page 0 as getJourneys does when
        // no reply has arrived yet.
        getFilteredJourneys(vehicleId, currentRangeStart, currentRangeEnd, currentMeta?.let { it.currentPage!! + 1 } ?: 0)
    }

    /**
     * False until a reply sets the meta; currentPage 2 of totalPages 3 gives true, 3 of 3 gives
     * false.
     */
    fun hasNext(): Boolean = currentMeta != null && currentMeta!!.currentPage!! < currentMeta!!.totalPages!!

    fun updateOrder() {
        currentOrder = currentOrder.nextOrder()

        // DEFAULT refetches from page 0, while the other orders re-sort the journeys already held
        // without a request, once summary and vehicle exist.
        if (currentOrder == VehicleJourneysOrderBy.DEFAULT) {
            getFilteredJourneys(vehicleId, currentRangeStart, currentRangeEnd, 0)
        } else {
            if (summary != null && vehicle != null) {
                onJourneysLoaded(applyFilters(journeyList), summary!!, vehicle!!)
            }
        }
    }

    internal fun getFilteredJourneys(vehicleId: Int, start: Long, end: Long, page: Int) {
        onLoading()
        DriverBehaviourRespository.getVehicleJourneys(vehicleId, page, start.toString(), end.toString(),
            success = {
                // An empty first page on the very first load is retried once in the background
                if (it.journeys?.isEmpty() == true && page == 0 && isFirstTime) {
                    isFirstTime = false
                    doAsync { getFilteredJourneys(vehicleId, start, end, page) }
                } else {
                    manageSuccess(it)
                }
            },
            error = { onError() }
        )
    }

    internal fun manageSuccess(journeyList: BehaviourVehicleJourneyList) {
        currentMeta = journeyList.meta
        val journeys = journeyList.journeys!!
        if (currentMeta!!.currentPage == 1) {
            this.journeyList = journeys.toMutableList()
            summary = journeyList.summary
            vehicle = journeyList.vehicle
            onJourneysLoaded.invoke(applyFilters(journeys), summary!!, vehicle!!)
        } else {
            // The stored list keeps fetch order; only this page is sorted for the callback, not
            // merged with earlier pages.
            this.journeyList.addAll(journeys)
            onNextPageLoaded(applyFilters(journeys))
        }
    }

    private fun applyFilters(list: List<BehaviourVehicleJourney>): List<BehaviourVehicleJourney> {
        var result = list
        if (currentOrder == VehicleJourneysOrderBy.HIGH_TO_LOW) {
            result = result.sortedByDescending { it.score }
        }
        if (currentOrder == VehicleJourneysOrderBy.LOW_TO_HIGH) {
            // Reverses the descending sort, so scores 5, 9, 7 become 5, 7, 9.
            result = result.sortedByDescending { it.score }.asReversed()
        }
        return result
    }
}
