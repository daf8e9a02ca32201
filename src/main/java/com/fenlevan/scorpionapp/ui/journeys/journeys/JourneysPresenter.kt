/*
 * Drives the journeys screen: it loads the calendar days that have journeys for a month, passes
 * date, range and vehicle filter choices to a JourneyManager, and forwards that manager's results
 * to the view. The first successful calendar load selects today and loads its journeys; later
 * month changes only refresh the calendar marks. Pressing a journey fetches its full data and
 * hands it to the view as JSON text. A loading indicator is shown before each request and hidden
 * in both the success and the failure callbacks.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeys

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyDeserializer
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.JourneyRepository
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.reduce
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.extensions.calendar
import com.fenlevan.scorpionapp.ui.util.extensions.endOfDayTimestamp
import com.fenlevan.scorpionapp.ui.util.extensions.startOfDayTimestamp
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import com.fenlevan.scorpionapp.ui.util.extensions.sameDay
import com.fenlevan.scorpionapp.ui.util.extensions.sameMonth
import java.util.Calendar
import java.util.Date

class JourneysPresenter(private val view: JourneysContract.View): JourneysContract.Presenter {

    /**
     * Days of the last loaded month; null until the first calendar load succeeds.
     */
    private var journeyCalendarDays: List<JourneyCalendarDay>? = null
    private val journeyManager : JourneyManager

    /**
     * Set by the first successful calendar load, so today is selected and loaded only once.
     */
    private var dateIsSelected : Boolean = false

    init {
        val calendar = Date().calendar
        getJourneyCalendarDates(calendar)

        if (Injector.getInstance().settings.units == User.DistanceUnits.MILES) {
            view.showMiles()
        } else {
            view.showKms()
        }

        // Every callback except onLoading hides the loading indicator; the first page replaces the
        // list and later pages are appended.
        journeyManager = JourneyManager({view.hideLoading(); view.showJourneys(it)},
                { view.hideLoading(); view.addJourneys(it) },
                { view.showLoading() },
                { view.hideLoading(); view.showErrorRetrievingJourney()})

        // Driver names are hidden in the build flavor named TRAKKING.
        if (BuildConfig.FLAVOR == "TRAKKING") {
            view.hideDriverName()
        }
    }

    override fun dayHasJourneys(date: Date): Boolean {
        val days = journeyCalendarDays ?: return false
        if (days.isEmpty()) return false

        // The month check keeps days from the loaded month from being marked when the asked date
        // lies in a different month.
        return date.sameMonth(days[0].parsedDate) && days.firstOrNull {it.parsedDate.sameDay(date) } != null
    }

    override fun dateSelected(date: Date) {
        journeyManager.getJourneys( date.startOfDayTimestamp, date.endOfDayTimestamp)
    }

    override fun changedMonth(month: Int, year: Int) {
        val calendar = Date().calendar
        // The first of the month, so a day past the new month's end does not roll into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // month comes in Calendar's zero-based form; it becomes one-based only when the request is
        // built.
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.YEAR, year)
        getJourneyCalendarDates(calendar)
    }

    override fun journeyPressed(journey: Journey) {
        getJourneyDetails(journey)
    }

    override fun loadJourneysNextPage() {
        // Does nothing before any page has loaded or once the last page has been received.
        if (journeyManager.hasNext()) {
            journeyManager.getNextPage()
        }
    }

    override fun selectRangePressed() {
        view.openSelectRange()
    }

    override fun rangeSelected(start: Long?, end: Long?) {
        // Ignores the call when no bound was picked; if only one bound is null, the !! below
        // throws and the catch shows the error.
        if (start == null && end == null) return

        //We have a selected range
        try {
            val startDate = Date(start!!)
            val endDate = Date(end!!)

            view.selectRange(startDate, endDate)

            journeyManager.getJourneys(startDate.timestamp, endDate.timestamp)
        } catch (e: Exception) {
            //Something went horribly wrong
            view.showErrorRetrievingJourney()
        }
    }

    override fun clearFilterPressed() {
        view.setFilterSelected(null)
        // -1 is kept as the filter value, so later loads still go through the vehicle lookup and
        // fall back to all vehicles when that lookup returns null.
        filterSelected(-1)
    }

    override fun filterPressed() {
        view.openSelectFilter()
    }

    override fun filterSelected(vehicleId: Int) {
        // Runs alongside the journey load; the label is set only if a vehicle comes back, and no
        // error handler is passed.
        VehicleRepository.getVehicle(vehicleId, true, { it?.let {view.setFilterSelected(it.registration) }}, null)

        journeyManager.getJourneys(vehicleId)
    }

    private fun getJourneyCalendarDates(calendar: Calendar) {
        view.showLoading()
        // Calendar.MONTH is zero-based, so January (0) is requested as "1".
        JourneyRepository.getJourneyCalendarDays(
                calendar.get(Calendar.YEAR).toString(),
                (calendar.get(Calendar.MONTH) + 1).toString(),
                {
                    view.hideLoading()
                    journeyCalendarDays = it
                    view.refreshCalendar()
                    if (!dateIsSelected) {
                        dateIsSelected = true
                        Date().let {
                            view.selectDate(it)
                            journeyManager.getJourneys(it.startOfDayTimestamp, it.endOfDayTimestamp)
                        }
                    }
                }, {
                    view.hideLoading()
                    view.showErrorRetrievingJourney()
                })
    }

    private fun getJourneyDetails(journey: Journey) {
        // Full-screen loading, unlike the other requests on this screen.
        view.showLoading(true)
        JourneyRepository.getJourney(journey.vehicle!!.id, journey.startTime.toString(), journey.endTime.toString(),
                {
                    view.hideLoading()
                    it.reduce(30)
                    Analytics.getInstance().setKey("journey_details", "${it.vehicleId} ${it.startTime} ${it.endTime}")
                    // If serialization yields null, the details screen is not opened, even though
                    // loading has already been hidden.
                    JourneyDeserializer().write(it)?.let { json ->
                        view.openJourneyDetails(json.toString())
                    }
                },
                {
                    view.hideLoading()
                    view.showErrorRetrievingJourney()
                })
    }
}
