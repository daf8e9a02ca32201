/*
 * A named circle that search lists show by its name; searchTitle falls back to an empty string
 * when the name is null.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Searchable

/**
 * A circle of radius metres around lat/lng.
 */
class Geofence : Searchable {
    var id: Int = 0
    var name: String? = null
    var type: String? = null
    var description: String? = null
    var colour: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
    var radius: Double = 0.0

    override val searchTitle: String
        get() = name ?: ""
}
