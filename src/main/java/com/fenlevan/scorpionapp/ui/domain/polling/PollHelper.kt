/*
 * Runs two independent poll loops, one for vehicles and one for alert events, each on its own
 * PollManager. Calling start while managers exist stops both loops and invalidates both local
 * caches before starting new ones.
 */
package com.fenlevan.scorpionapp.ui.domain.polling

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.polling.alertevent.AlertEventPoll
import com.fenlevan.scorpionapp.ui.domain.polling.vehicle.VehiclePoll

class PollHelper {

  private var vehiclesPollManager: PollManager? = null
  private var alertsPollManager: PollManager? = null

  fun start() {
    if (vehiclesPollManager != null || alertsPollManager != null) {
      stop()
      VehiclesLocalDataSource.invalidateCache(Injector.instance.settings)
      AlertEventsLocalDataSource.invalidateCache(Injector.instance.settings)
    }
    // Intervals are in seconds: vehicles every VEHICLE_POLL_INTERVAL, alert events every 60.
    vehiclesPollManager = PollManager(VehiclePoll::class.java, BuildConfig.VEHICLE_POLL_INTERVAL.toLong()).start()
    alertsPollManager = PollManager(AlertEventPoll::class.java, 60).start()
  }

  /**
   * The managers are stopped but not cleared, so a later start still takes the restart path and
   * clears the caches.
   */
  fun stop() {
    vehiclesPollManager?.stop()
    alertsPollManager?.stop()
  }
}
