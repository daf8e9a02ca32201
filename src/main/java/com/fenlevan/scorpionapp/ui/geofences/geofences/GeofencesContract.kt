/*
 * Declares the view–presenter pair for the geofences screen: the presenter reloads or deletes data
 * and hands lists to the view, which also reports its active tab.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofences

import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.Geofence

interface GeofencesContract {

    interface View {
        fun setGeofences(geofences: List<Geofence>)
        fun setAlerts(alerts: List<Alert>)
        fun isGeofencesTabActive(): Boolean
    }

    interface Presenter {
        fun refreshGeofences()
        fun refreshAlerts()
        fun deleteAlert(alert: Alert)
    }
}
