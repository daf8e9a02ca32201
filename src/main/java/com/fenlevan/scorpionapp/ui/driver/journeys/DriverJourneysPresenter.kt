/*
 * Drives the driver's journeys screen. On construction it builds a DriverJourneyManager whose
 * callbacks send list results, appended pages, loading and errors to the view, then loads the
 * current month's calendar days. The first month load that succeeds selects today and fetches its
 * journeys. Later date, range and paging calls go through the same manager, while month changes
 * reload the calendar days. Tapping a journey fetches its details from DriverRepository and hands
 * them to the view as serialized text.
 */
package com.fenlevan.scorpionapp.ui.driver.journeys

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyDeserializer
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.reduce
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.extensions.calendar
import com.fenlevan.scorpionapp.ui.util.extensions.endOfDayTimestamp
import com.fenlevan.scorpionapp.ui.util.extensions.sameDay
import com.fenlevan.scorpionapp.ui.util.extensions.sameMonth
import com.fenlevan.scorpionapp.ui.util.extensions.startOfDayTimestamp
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import java.util.Calendar
import java.util.Date

/**
 * The driver's own journeys: the calendar marks come from the driver calendar days and the list
 * is paged by DriverJourneyManager.
 */
class DriverJourneysPresenter(private val view: DriverJourneysContract.View) : DriverJourneysContract.Presenter {

  /**
   * Null until a month load succeeds. Each load replaces it, so only the latest month's days are
   * known.
   */
  private var journeyCalendarDays: List<JourneyCalendarDay>? = null
  private val journeyManager: DriverJourneyManager

  /**
   * Guards the one-time selection of today in getJourneyCalendarDates.
   */
  private var dateIsSelected: Boolean = false

  init {

    // The callbacks are, in order: a first result replaces the list, a next page is appended,
    // loading has started, and the request failed.
    journeyManager = DriverJourneyManager({ view.hideLoading(); view.showJourneys(it) },
        { view.hideLoading(); view.addJourneys(it) },
        { view.showLoading() },
        { view.hideLoading(); view.showErrorRetrievingJourney() })

    getJourneyCalendarDates(Date().calendar)
  }

  override fun selectRangePressed() {
    view.openSelectRange()
  }

  override fun dateSelected(date: Date) {
    // Covers the whole selected day, from its start to its end.
    journeyManager.getJourneys(date.startOfDayTimestamp, date.endOfDayTimestamp)
  }

  override fun dayHasJourneys(date: Date): Boolean {
    val days = journeyCalendarDays ?: return false
    if (days.isEmpty()) return false

    // A date outside the loaded month gives false before the list is searched.
    return date.sameMonth(days[0].parsedDate) && days.firstOrNull { it.parsedDate.sameDay(date) } != null
  }

  override fun changedMonth(month: Int, year: Int) {
    val calendar = Date().calendar
    // The first of the month, so a day past the new month's end does not roll into the next.
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    // MONTH is zero-based here; getJourneyCalendarDates adds 1 before calling the repository. For
    // example, month 0 is sent as "1".
    calendar.set(Calendar.MONTH, month)
    calendar.set(Calendar.YEAR, year)
    getJourneyCalendarDates(calendar)
  }

  override fun journeyPressed(journey: Journey) {

    view.showLoading()

    DriverRepository.getJourney(
        journey.startTime.toString(),
        journey.endTime.toString(),
        {
          view.hideLoading()
          // Called on the fetched journey before it is logged and serialized.
          it.reduce(30)
          Analytics.instance.setKey("journey_details", "${it.vehicleId} ${it.startTime} ${it.endTime}")

          view.openJourneyDetails(JourneyDeserializer().write(it).toString())
        },
        {
          view.hideLoading()
          view.showErrorRetrievingJourney()
        })
  }

  override fun loadJourneysNextPage() {
    // Does nothing when the manager reports no further page.
    if (journeyManager.hasNext()) {
      journeyManager.getNextPage()
    }
  }

  override fun rangeSelected(startTime: Long?, endTime: Long?) {
    // Returns only when both are null. If just one is null, the !! below throws, and the view
    // shows the retrieval error.
    if (startTime == null && endTime == null) return

    try {
      val startDate = Date(startTime!!)
      val endDate = Date(endTime!!)

      view.selectRange(startDate, endDate)

      // Uses the exact timestamps, not whole days as dateSelected does.
      journeyManager.getJourneys(startDate.timestamp, endDate.timestamp)
    } catch (e: Exception) {
      view.showErrorRetrievingJourney()
    }
  }

  private fun getJourneyCalendarDates(calendar: Calendar) {
    view.showLoading()
    DriverRepository.getJourneyCalendarDays(
        calendar.get(Calendar.YEAR).toString(),
        (calendar.get(Calendar.MONTH) + 1).toString(),
        {
          // Sets the days before refreshCalendar, so the redraw's dayHasJourneys calls see them.
          view.hideLoading()
          journeyCalendarDays = it
          view.refreshCalendar()
          // On the first month load only, today is selected and its journeys fetched.
          if (!dateIsSelected) {
            dateIsSelected = true
            Date().let {
              view.selectDate(it)
              journeyManager.getJourneys(it.startOfDayTimestamp, it.endOfDayTimestamp)
            }
          }
        },
        { view.hideLoading() })
  }
}
