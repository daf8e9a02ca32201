/*
 * Pairs a list of vehicle behaviour scores with their accompanying meta.
 */
package com.fenlevan.scorpionapp.data.models

class BehaviourVehicleScoreList {
    var meta: Meta? = null
    var vehicleScores: List<BehaviourVehicleScore>? = null
}
