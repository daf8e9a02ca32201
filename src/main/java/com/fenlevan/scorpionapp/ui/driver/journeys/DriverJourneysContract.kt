/*
 * Declares the view and presenter pair for the journeys screen. The view covers calendar range and
 * date selection, listing journeys, opening details and loading indicators, and the presenter
 * receives the user events.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import java.util.Date

interface DriverJourneysContract {

  interface View {

    fun openSelectRange()

    fun selectRange(first: Date, last: Date)
    fun selectDate(date: Date)

    fun showErrorRetrievingJourney()
    /**
     * The journey is passed as a string, as the dashboard does when it sends a serialized journey.
     */
    fun openJourneyDetails(journey: String)

    fun showJourneys(journeys: List<Journey>)
    fun addJourneys(journeys: List<Journey>)

    fun refreshCalendar()
    fun showLoading()
    fun hideLoading()
  }

  interface Presenter {

    fun selectRangePressed()
    fun dateSelected(date: Date)
    fun dayHasJourneys(date: Date): Boolean
    fun changedMonth(month: Int, year: Int)
    fun journeyPressed(journey: Journey)
    fun loadJourneysNextPage()

    /**
     * Either end of the range may be null.
     */
    fun rangeSelected(startTime: Long?, endTime: Long?)
  }
}
