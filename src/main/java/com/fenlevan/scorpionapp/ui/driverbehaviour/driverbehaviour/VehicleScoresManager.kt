/*
 * Loads paged vehicle scores for a time range from DriverBehaviourRespository, keeps every fetched
 * page in memory, and filters and sorts them locally. getVehicles must run first to set the range,
 * and getNextPage then uses the page number from the last response to ask for the following page.
 * Page 1 results replace the stored list and go to onVehiclesLoaded. Later pages are appended, and
 * only their own items, filtered, go to onNextPageLoaded. Filter and order changes re-filter the
 * stored list without a request, except cycling back to DEFAULT, which fetches page 1 again.
 * onLoading fires before each request and onError on any failure.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScoreList
import com.fenlevan.scorpionapp.data.models.Meta
import com.fenlevan.scorpionapp.ui.domain.DriverBehaviourRespository

class VehicleScoresManager(
    private val onVehiclesLoaded : (List<BehaviourVehicleScore>) -> Unit,
    private val onNextPageLoaded : (List<BehaviourVehicleScore>) -> Unit,
    private val onLoading : () -> Unit,
    private val onError : () -> Unit
) {
    /**
     * Holds all pages fetched for the current range in server order, because filtering and sorting
     * build new lists instead of changing this one.
     */
    private var scoreList = mutableListOf<BehaviourVehicleScore>()
    private var currentOrder : VehicleScoresOrderBy = VehicleScoresOrderBy.DEFAULT
    private var currentMeta : Meta? = null
    private var currentRangeStart : Long = 0
    private var currentRangeEnd : Long = 0
    private var groupFilter : String? = null
    private var vehicleFilter : String? = null

    private var isFirstTime = true

    val  initialPage = 1

    fun getVehicles(start : Long, end : Long){
        currentRangeStart = start
        currentRangeEnd = end

        getFilteredVehicles(start, end, initialPage)
    }

    fun getNextPage(){
        var currentPage = initialPage

        currentMeta?.let {
            // The next page is one past the page of the last response, so with no response yet
            // page 1 is requested.
            currentPage = it.currentPage!! + 1
        }

        getFilteredVehicles(currentRangeStart, currentRangeEnd, currentPage)
    }

    fun hasNext() : Boolean{
        return if (currentMeta != null){
            currentMeta!!.currentPage!! < Math.ceil(currentMeta!!.totalPages!!.toDouble() / currentMeta!!.itemCount!!)
        } else{
            false
        }
    }

    fun setGroupFilter(groupName : String?){
        groupFilter = groupName

        onVehiclesLoaded(applyFilters(scoreList))
    }

    fun setVehicleFilter(vehicleName : String?){
        vehicleFilter = vehicleName

        onVehiclesLoaded(applyFilters(scoreList))
    }

    fun updateOrder(){
        currentOrder = currentOrder.nextOrder()

        // Going back to DEFAULT fetches page 1 again, which drops any appended pages. The two
        // sorted orders reuse the stored list.
        if (currentOrder == VehicleScoresOrderBy.DEFAULT){
            getFilteredVehicles(currentRangeStart , currentRangeEnd, initialPage)
        }
        else {
            onVehiclesLoaded(applyFilters(scoreList))
        }
    }

    private fun getFilteredVehicles(start : Long, end : Long, page : Int){
        onLoading()

        DriverBehaviourRespository.getVehicles(
            page,
            start.toString(),
            end.toString(),
            success = {
                // An empty first page on the first load is requested once more
                if (it.vehicleScores.isNullOrEmpty() && page == initialPage && isFirstTime){
                    // This flag is never reset, so the retry happens at most once in the manager's
                    // lifetime, not once per range.
                    isFirstTime = false
                    getFilteredVehicles(start, end, page)
                }else {
                    manageSuccess(it)
                }
            },
            error = {
                onError()
            }
        )
    }

    internal fun manageSuccess(vehicleScoreList : BehaviourVehicleScoreList){

        currentMeta = vehicleScoreList.meta

        val currentList = vehicleScoreList.vehicleScores!!

        if (currentMeta!!.currentPage == initialPage){
            scoreList = currentList.toMutableList()
            onVehiclesLoaded(applyFilters(currentList))
        }else {
            scoreList.addAll(currentList)
            // Only the new page is filtered and sorted here, so a sorted order holds within each
            // page but not across pages.
            onNextPageLoaded(applyFilters(currentList))
        }
    }

    private fun applyFilters(list : List<BehaviourVehicleScore>) : List<BehaviourVehicleScore>{
        var filteredList = list

        groupFilter?.let {
            // Group matching needs an exact entry in groups, while registration matching is a
            // case-insensitive substring test. Items with null groups or registration are dropped
            // while that filter is set.
            filteredList = filteredList.filter {vehicleScore -> vehicleScore.groups?.contains(it) == true  }
        }
        vehicleFilter?.let {
            filteredList = filteredList.filter {vehicleScore -> vehicleScore.registration?.contains(it, true) == true}
        }

        if (currentOrder == VehicleScoresOrderBy.HIGH_TO_LOW){
            filteredList = filteredList.sortedByDescending { it.score }
        }

        if (currentOrder == VehicleScoresOrderBy.LOW_TO_HIGH){
            filteredList = filteredList.sortedByDescending { it.score }.asReversed()
        }

        return filteredList
    }
}
