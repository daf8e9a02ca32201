/*
 * Holds one journey's driving-behaviour record: timing, distance, addresses, speed, score, idle
 * totals, and five-level band counts for acceleration, deceleration, cornering and idling. Band
 * counts are nullable. The lambda properties read them when called and turn each missing band into
 * 0, so a caller always gets a five-element list.
 */
package com.fenlevan.scorpionapp.data.models

class BehaviourVehicleJourney {
    var driverId: Int? = null
    var driverName: String? = null
    /**
     * The start date, end date and duration default to 0L rather than null, though their types
     * still allow null.
     */
    var startDate: Long? = 0L
    var endDate: Long? = 0L
    var duration: Long? = 0L
    var distance: Double? = null
    var startAddress: String? = null
    var endAddress: String? = null
    var maxTopSpeed: Double? = null
    var score: Double? = null
    var totalIdle: Int? = null
    var longestIdle: Int? = null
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
    /**
     * The fields are read when the lambda is invoked, not when it is built, so later assignments
     * are reflected; e.g. band2 = 4 with the others null gives [0, 4, 0, 0, 0].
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
     * The cornering bands have no list lambda, so they must be read one by one.
     */
    var corneringBand1: Int? = null
    var corneringBand2: Int? = null
    var corneringBand3: Int? = null
    var corneringBand4: Int? = null
    var corneringBand5: Int? = null
    var idlingBand1: Int? = null
    var idlingBand2: Int? = null
    var idlingBand3: Int? = null
    var idlingBand4: Int? = null
    var idlingBand5: Int? = null
    var idlingBands: () -> List<Int> = {
        listOf(
            idlingBand1 ?: 0,
            idlingBand2 ?: 0,
            idlingBand3 ?: 0,
            idlingBand4 ?: 0,
            idlingBand5 ?: 0
        )
    }
}
