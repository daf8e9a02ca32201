/*
 * Loads driver journeys for a time range one page at a time. getJourneys(start, end) stores the
 * range and requests page 0, and getNextPage requests the page after the last one received for
 * that same range. manageSuccess keeps the latest JourneyList, whose meta decides both hasNext and
 * the next page number. Results go to onJourneysLoaded or onNextPageLoaded depending on the page
 * number in the response.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.ui.domain.DriverRepository

class DriverJourneyManager(private val onJourneysLoaded: (List<Journey>) -> Unit,
                           private val onNextPageLoaded: (List<Journey>) -> Unit,
                           private val onLoading: () -> Unit,
                           private val onError: () -> Unit) {

  private var journeyList: JourneyList? = null
  private var currentRangeStart: Long = 0
  private var currentRangeEnd: Long = 0


  fun getJourneys(start: Long, end: Long) {

    currentRangeStart = start
    currentRangeEnd = end

    getJourneys(start, end, 0)
  }

  fun getNextPage() {

    // For example, if the last response had currentPage 2, page 3 is requested; if no response has
    // arrived yet, page 0 is requested.
    getJourneys(currentRangeStart, currentRangeEnd, if (journeyList != null) journeyList!!.meta!!.currentPage!! + 1 else 0)
  }

  fun hasNext(): Boolean {

    // This is false until the first response arrives; with currentPage 2 and totalPages 3 it is
    // true.
    return journeyList != null && journeyList!!.meta!!.currentPage!! < journeyList!!.meta!!.totalPages!!
  }

  private fun getJourneys(start: Long, end: Long, page: Int) {

    DriverRepository.getJourneys(
        start.toString(),
        end.toString(),
        page,
        onNext = { manageSuccess(it) },
        onError = { onError() }
    )
  }

  private fun manageSuccess(journeyList: JourneyList) {

    this.journeyList = journeyList

    // The callback is chosen from the page number reported in the response meta, not from the page
    // that was requested.
    if (journeyList.meta!!.currentPage == 1) {
      onJourneysLoaded(journeyList.journeys!!)
    }
    else {
      onNextPageLoaded(journeyList.journeys!!)
    }
  }

}
