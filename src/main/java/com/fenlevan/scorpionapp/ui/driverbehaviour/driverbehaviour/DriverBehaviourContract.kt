/*
 * Defines how the driver behaviour screen and its presenter talk to each other. The View forwards
 * user actions to the Presenter: period buttons, a custom date range, group and vehicle filters,
 * paging and score sorting. The Presenter answers with calls back on the View for loading, errors,
 * the vehicle list, the group chooser and opening details.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.ui.util.views.tableselection.TableSelectionItem
import java.util.Date

interface DriverBehaviourContract {
    interface Presenter {
        fun vehicleScorePressed(vehicleScore: BehaviourVehicleScore)
        fun groupSelected(item: TableSelectionItem?)
        fun vehicleSearched(query: String)
        fun loadVehicleScoresNextPage()
        fun oneDayPressed()
        fun sevenDaysPressed()
        fun thirtyDaysPressed()
        fun dateRangeSelected(start: Long?, end: Long?)
        fun clearDateRangePressed()
        fun selectGroupPressed()
        fun scorePressed()
    }

    interface View {
        fun showLoading()
        fun hideLoading()
        fun showGenericError()
        fun showVehicleScores(vehicleScores: List<BehaviourVehicleScore>)
        /**
         * Appends a further page to the list already shown, whereas showVehicleScores replaces it;
         * the presenter calls this one only for next-page results.
         */
        fun addVehicleScores(vehicleScores: List<BehaviourVehicleScore>)
        fun highlightSevenDays()
        fun setSelectDateButtonTitle(from: Date?, to: Date?)
        fun showGroupChooser(availableGroups: List<TableSelectionItem>)
        fun showSelectedGroup(name: String?)
        fun showErrorRetrievingVehicleScore()
        fun openVehicleScoreDetails(vehicleId: Int)
    }
}
