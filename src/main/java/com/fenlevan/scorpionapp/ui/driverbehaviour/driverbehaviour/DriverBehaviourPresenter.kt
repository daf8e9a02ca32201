/*
 * Runs the driver behaviour screen by turning view events into calls on a single
 * VehicleScoresManager and sending the manager's four callbacks back to the view. The constructor
 * wires those callbacks first and then starts a seven-day load. Period, date-range, group, search
 * and sort events all reuse that same manager, and paging first asks it whether a next page
 * exists.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.util.JLog
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import com.fenlevan.scorpionapp.ui.util.extensions.timestampAddDays
import com.fenlevan.scorpionapp.ui.util.views.tableselection.TableSelectionItem
import java.util.Date

class DriverBehaviourPresenter(private val view: DriverBehaviourContract.View): DriverBehaviourContract.Presenter {

    private var vehicleScoresManager: VehicleScoresManager

    init {
        // Every result or error callback hides the loader that onLoading showed. A first page
        // replaces the list, and a later page is appended to it.
        vehicleScoresManager = VehicleScoresManager(onVehiclesLoaded = {vehicles ->
            JLog.e("Vehicles Loaded")
            view.hideLoading()
            view.showVehicleScores(vehicles)
        }, onNextPageLoaded = {vehicles ->
            JLog.e("Next Page Loaded")
            view.hideLoading()
            view.addVehicleScores(vehicles)
        }, onLoading = {
            view.showLoading()
        }, onError = {
            view.hideLoading()
            view.showErrorRetrievingVehicleScore()
        })

        // This must come after the manager is assigned, because sevenDaysPressed queries it. The
        // default period is the seven days ending now, and the matching button is highlighted.
        sevenDaysPressed()
        view.highlightSevenDays()
    }

    override fun vehicleScorePressed(vehicleScore: BehaviourVehicleScore) {
        // vehicleId must be non-null here, because the !! throws otherwise.
        view.openVehicleScoreDetails(vehicleScore.vehicleId!!)
    }

    override fun loadVehicleScoresNextPage() {
        // Scrolling past the last page sends no request once the manager reports that no further
        // page exists.
        if (vehicleScoresManager.hasNext()) {
            vehicleScoresManager.getNextPage()
        }
    }

    override fun oneDayPressed() {
        val now = Date().timestamp
        // The end is now and the start is one day earlier via timestampAddDays; the seven- and
        // thirty-day handlers differ only in this offset.
        vehicleScoresManager.getVehicles(now.timestampAddDays(-1), now)
    }

    override fun sevenDaysPressed() {
        val now = Date().timestamp
        vehicleScoresManager.getVehicles(now.timestampAddDays(-7), now)
    }

    override fun thirtyDaysPressed() {
        val now = Date().timestamp
        vehicleScoresManager.getVehicles(now.timestampAddDays(-30), now)
    }

    override fun dateRangeSelected(start: Long?, end: Long?) {
        // A range with either end null is ignored, so no title is set and nothing is loaded.
        if (start != null && end != null) {
            val startDate = Date(start)
            val endDate = Date(end)
            view.setSelectDateButtonTitle(startDate, endDate)
            vehicleScoresManager.getVehicles(startDate.timestamp, endDate.timestamp)
        }
    }

    override fun clearDateRangePressed() {
        // Clearing a custom range goes back to the same seven-day default used at start-up.
        sevenDaysPressed()
        view.highlightSevenDays()
    }

    override fun selectGroupPressed() {
        VehicleGroupRepository.getVehicleGroups({groups ->
            val items = groups.map {
                // A group with a null name gets an empty title, and its id is carried as a string.
                TableSelectionItem(it.name ?: "", it.id.toString())
            }
            view.showGroupChooser(items)
        }, {
            view.showGenericError()
        })
    }

    override fun scorePressed() {
        vehicleScoresManager.updateOrder()
    }

    override fun groupSelected(item: TableSelectionItem?) {
        view.showSelectedGroup(item?.title)
        // The filter is the group's title, not its id, so a null item passes null.
        vehicleScoresManager.setGroupFilter(item?.title)
    }

    override fun vehicleSearched(query: String) {
        // An empty query is sent as null instead of an empty string.
        vehicleScoresManager.setVehicleFilter(if (query.isNotEmpty()) query else null)
    }
}
