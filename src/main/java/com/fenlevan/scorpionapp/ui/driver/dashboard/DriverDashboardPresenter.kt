/*
 * Presenter for the driver dashboard that starts loading data as soon as it is constructed. Its
 * init block sends three independent repository requests, for stats, vehicle and recent journeys,
 * and each one either fills its part of the view or shows a generic error. User taps lead to
 * further repository calls or to popups. The privacy-mode popup choice and the on/off indicator
 * both read privacyMode from the driver held in Injector's settings, so updatePrivacyModeView
 * re-reads it after the vehicle loads and after each successful update.
 */
package com.fenlevan.scorpionapp.ui.driver.dashboard

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyDeserializer
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.reduce
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import com.fenlevan.scorpionapp.ui.util.extensions.secondsRangeToTime
import java.util.Date

class DriverDashboardPresenter(private val view: DriverDashboardContract.View) : DriverDashboardContract.Presenter {


  init {

    // One Date instance is reused so both ends of the journey window come from the same instant.
    val date = Date()

    DriverRepository.getStats(
        { view.set(it.score, "${it.journeyCount}", it.journeyTotalDuration.toLong().secondsRangeToTime()) },
        { view.showGenericError() })

    DriverRepository.getVehicle(
        {
          // A null vehicle counts as an error, and return@getVehicle leaves only this lambda.
          if (it == null) {
            view.showGenericError()
            return@getVehicle
          }

          view.set(it.registration!!)
          updatePrivacyModeView()
        },
        { view.showGenericError() })

    // Journeys of the last seven days, first page
    DriverRepository.getJourneys(
        (date.timestamp - 7 * 24 * 3600).toString(),
        date.timestamp.toString(),
        0,
        onNext = { view.showJourneys(it.journeys!!.take(5)) },
        onError = { view.showGenericError() })
  }

  override fun journeyPressed(journey: Journey) {

    // Each showLoading here is matched by a hideLoading in both the success callback and the error
    // callback.
    view.showLoading()

    DriverRepository.getJourney(
        journey.startTime.toString(),
        journey.endTime.toString(),
        {
          view.hideLoading()
          it.reduce(30)
          Analytics.getInstance().setKey("journey_details", "${it.vehicleId} ${it.startTime} ${it.endTime}" )

          // The details screen receives the journey as a string produced by
          // JourneyDeserializer().write.
          view.openJourneyDetails(JourneyDeserializer().write(it).toString())
        },
        {
          view.hideLoading()
          view.showGenericError()
        })
  }

  override fun vehicleLocationPressed() {

    DriverRepository.getVehicle(
        {
          if (it == null) {
            view.showGenericError()
            return@getVehicle
          }

          view.openVehicleScreen(it)
        },
        { view.showGenericError() })
  }

  override fun privacyModePressed() {

    val driver = Injector.getInstance().settings.driver
    // The comparison with true makes a null privacyMode count as off, so the enable popup is
    // shown.
    if (driver!!.privacyMode == true)
    {
      view.showPrivacyModeDisablePopUp()
    } else
    {
      view.showPrivacyModeEnablePopUp()
    }
  }

  override fun updatePrivacyMode(enable: Boolean) {

    DriverRepository.updatePrivacyMode(
        enable = enable,
        onNext = { updatePrivacyModeView() },
        onError = { view.showGenericError() }
    )
  }

  private fun updatePrivacyModeView() {

    val driver = Injector.getInstance().settings.driver
    if (driver!!.privacyMode == true)
    {
      view.setPrivacyModeOn()
    } else
    {
      view.setPrivacyModeOff()
    }
  }
}
