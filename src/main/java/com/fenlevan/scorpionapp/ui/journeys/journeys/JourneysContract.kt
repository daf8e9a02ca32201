/*
 * Pairs the journeys screen's presenter, which receives user actions such as picking a date,
 * month, range or vehicle filter, with the view it drives to show journeys, loading, errors and
 * the calendar.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import java.util.Date

interface JourneysContract {

    interface Presenter {
        fun dateSelected(date: Date)

        fun changedMonth(month: Int, year: Int)

        fun dayHasJourneys(date: Date): Boolean

        fun journeyPressed(journey: Journey)

        fun loadJourneysNextPage()

        fun selectRangePressed()

        fun rangeSelected(start: Long?, end: Long?)

        fun clearFilterPressed()

        fun filterPressed()

        fun filterSelected(vehicleId: Int)
    }

    interface View {
        fun showKms()

        fun showMiles()

        fun showJourneys(journeys: List<Journey>)

        fun addJourneys(journeys: List<Journey>)

        /**
         * Receives the journey as serialized JSON text, which is how the presenter builds it.
         */
        fun openJourneyDetails(journey: String)

        fun showErrorRetrievingJourney()

        fun showLoading(fullScreen: Boolean = false)

        fun hideLoading()

        fun selectRange(start: Date, end: Date)

        fun openSelectRange()

        fun refreshCalendar()

        fun selectDate(date: Date)

        fun openSelectFilter()
        /**
         * Null clears the shown filter label.
         */
        fun setFilterSelected(filter: String?)

        fun hideDriverName()
    }
}
