package com.fenlevan.scorpionapp.ui.geofences.geofenceDetails

import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.data.models.GeofenceDeserializer
import com.fenlevan.scorpionapp.ui.domain.GeofenceRepository
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf

class GeofenceDetailsPresenter(private val view: GeofenceDetailsContract.View, geofenceString: String?) : GeofenceDetailsContract.Presenter {

    /**
     * A null string means a new geofence is being created; otherwise the geofence is parsed from
     * the JSON string and starts in viewing mode.
     */
    var currentMode: Mode = if (geofenceString == null) Mode.creating else Mode.viewing
    var geofence: Geofence? = null

    init {
        if (geofenceString != null) {
            geofence = GeofenceDeserializer().read(jsonOf(geofenceString))
            // Requires the parsed geofence to have a name.
            view.showNormalMode(geofence!!.name!!)
        } else {
            view.showCreateMode()
        }
    }

    override fun mapReady() {
        if (geofence == null) {
            // A default Geofence gives create mode a circle to draw and reposition as the camera
            // moves.
            geofence = Geofence()
        }
        view.drawGeofence(geofence!!)
    }

    override fun isDetailsMode(): Boolean {
        return currentMode == Mode.viewing
    }

    /**
     * Save toggles viewing to editing and back, while in create mode it needs a non-blank name
     * before sending the circle's current position and radius.
     */
    override fun optionPressed() {
        when (currentMode) {
            Mode.viewing -> {
                currentMode = Mode.editing
                view.showEditMode(geofence!!.name!!)
            }
            Mode.editing -> {
                currentMode = Mode.viewing
                updateGeofence()
            }
            Mode.creating -> {
                if (view.getName().isBlank()) {
                    view.showNameNeeded()
                } else {
                    // The mode is switched before the request completes; a failed create returns
                    // to create mode, so the next Save sends it again.
                    currentMode = Mode.viewing
                    val (lat, lng, rad) = view.getCurrentLatLngAndRadius()
                    GeofenceRepository.createGeofence(lat, lng, rad, view.getName(), { view.close() }, { currentMode = Mode.creating; view.showCreateError() })
                }
            }
        }
    }

    enum class Mode {
        creating, editing, viewing
    }

    private fun updateGeofence() {
        // Sends the edited name with the circle's current position and radius; the screen shows
        // the stored result in viewing mode, or stays in edit mode when the update fails.
        val (lat, lng, rad) = view.getCurrentLatLngAndRadius()
        GeofenceRepository.updateGeofence(geofence!!.id, lat, lng, rad, view.getName(), {
            geofence = it
            view.showNormalMode(it.name!!)
        }, { currentMode = Mode.editing; view.showCreateError() })
    }
}
