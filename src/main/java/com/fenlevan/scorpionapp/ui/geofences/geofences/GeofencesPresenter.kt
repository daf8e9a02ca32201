/*
 * Fetches geofences and alerts, sorts each by name ignoring case and hands them to the view;
 * deleting an alert refetches the alerts.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofences

import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.domain.AlertRepository
import com.fenlevan.scorpionapp.ui.domain.GeofenceRepository

class GeofencesPresenter internal constructor(private val view: GeofencesContract.View) : GeofencesContract.Presenter {

    override fun refreshGeofences() {
        GeofenceRepository.getGeofences({
            // Uppercasing puts "alpha" before "Beta"; a null name throws.
            view.setGeofences(it.sortedBy { it.name!!.toUpperCase() })
        }, null)
    }

    override fun refreshAlerts() {
        AlertRepository.getAlerts({
            view.setAlerts(it.sortedBy { it.name!!.toUpperCase() })
        }, null)
    }

    override fun deleteAlert(alert: Alert) {
        AlertRepository.deleteAlert(alert, {this.refreshAlerts()}, null)
    }

    init {
        // Both fetches start as soon as the presenter is constructed.
        refreshGeofences()
        refreshAlerts()
    }
}
