/*
 * Pairs a list of journeys with its Meta; both stay null until assigned.
 */
package com.fenlevan.scorpionapp.data.models

class JourneyList {
    var journeys: List<Journey>? = null

    var meta: Meta? = null
}
