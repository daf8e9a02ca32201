/*
 * Plain holder of nullable summary figures, each starting at zero rather than null.
 */
package com.fenlevan.scorpionapp.data.models

class BehaviourVehicleJourneySummary{
    var maxTopSpeed: Int? = 0

    var longestIdle: Long? = 0

    var totalIdle: Long? = 0

    var totalJourneyTime: Long? = 0

    var journeyCount: Int? = 0

    var totalDistance: Double? = 0.0

    var score: Double? = 0.0
}
