/*
 * Holds one vehicle's driving-behaviour figures: overall, acceleration and deceleration scores,
 * idle and journey totals, and five band counts each for acceleration, deceleration and idling.
 * Every field is nullable and starts as null. The band lambdas and belongsTo read these fields on
 * demand rather than storing results.
 */
package com.fenlevan.scorpionapp.data.models

class BehaviourVehicleScore {
    var vehicleId: Int? = null
    var registration: String? = null
    var alias: String? = null
    var driverId: Int? = null
    var driverName: String? = null
    var score: Double? = null
    var accelerationScore: Double? = null
    var decelerationScore: Double? = null
    var maxTopSpeed: Double? = null
    var longestIdle: Int? = null
    var totalIdle: Int? = null
    var journeyCount: Int? = null
    var journeyTotalDuration: Long? = null
    var totalDistance: Double? = null
    var groups: List<String>? = null

    var accelerationBand1: Int? = null
    var accelerationBand2: Int? = null
    var accelerationBand3: Int? = null
    var accelerationBand4: Int? = null
    var accelerationBand5: Int? = null

    var decelerationBand1: Int? = null
    var decelerationBand2: Int? = null
    var decelerationBand3: Int? = null
    var decelerationBand4: Int? = null
    var decelerationBand5: Int? = null

    var idlingBand1: Int? = null
    var idlingBand2: Int? = null
    var idlingBand3: Int? = null
    var idlingBand4: Int? = null
    var idlingBand5: Int? = null

    /**
     * Runs on every call, so the list shows the band fields as they are at that moment. It always
     * has five entries in band order, with a null band read as 0; for example, if band2 is null
     * and the others are 3, the result is [3, 0, 3, 3, 3].
     */
    var accelerationBands: () -> List<Int> = {
        listOf(
            accelerationBand1 ?: 0,
            accelerationBand2 ?: 0,
            accelerationBand3 ?: 0,
            accelerationBand4 ?: 0,
            accelerationBand5 ?: 0
        )
    }

    /**
     * Follows the same rule as accelerationBands, applied to the deceleration band fields.
     */
    var decelerationBands: () -> List<Int> = {
        listOf(
            decelerationBand1 ?: 0,
            decelerationBand2 ?: 0,
            decelerationBand3 ?: 0,
            decelerationBand4 ?: 0,
            decelerationBand5 ?: 0
        )
    }

    /**
     * Follows the same rule again, applied to the idling band fields.
     */
    var idlingBands: () -> List<Int> = {
        listOf(
            idlingBand1 ?: 0,
            idlingBand2 ?: 0,
            idlingBand3 ?: 0,
            idlingBand4 ?: 0,
            idlingBand5 ?: 0
        )
    }


    /**
     * Returns true when any vehicle in the group has an id equal to vehicleId. A null vehicles
     * list, or an empty one, gives false.
     */
    fun belongsTo(group: VehicleGroup): Boolean {
        val vehicles = group.vehicles ?: return false
        return vehicles.firstOrNull { s ->
            s.id == vehicleId
        } != null
    }
}
