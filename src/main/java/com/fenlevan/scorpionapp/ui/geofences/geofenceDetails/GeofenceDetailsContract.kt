/*
 * Ties the geofence details screen to its presenter. The presenter drives modes, drawing and
 * errors through View and reads the typed name and circle back from it.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofenceDetails

import com.fenlevan.scorpionapp.data.models.Geofence

interface GeofenceDetailsContract {
    interface View {
        fun showEditMode(name: String)
        fun showNormalMode(name: String)
        fun showCreateMode()
        /**
         * Returns latitude, longitude and radius, in that order.
         */
        fun getCurrentLatLngAndRadius(): Triple<Double, Double, Double>
        fun getName(): String
        fun showCreateError()
        fun showNameNeeded()
        fun drawGeofence(geofence: Geofence)
        fun close()
    }

    interface Presenter {
        fun optionPressed()
        fun mapReady()
        fun isDetailsMode(): Boolean
    }
}
