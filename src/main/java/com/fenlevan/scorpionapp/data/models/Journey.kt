/*
 * Mutable holder for one journey's summary figures, start and end coordinates with addresses,
 * timing values, and an optional vehicle and position list, all defaulting to zero or null.
 */
package com.fenlevan.scorpionapp.data.models

class Journey {
    var vehicleId: Int = 0

    var driverId: Int = 0

    var customerId: Int = 0

    var topSpeed: Double = 0.0

    var averageSpeed: Double = 0.0

    var distance: Double = 0.0

    var auxCount: Int = 0

    var startAddress: String? = null

    var startLat: Double = 0.0

    var startLng: Double = 0.0

    var endAddress: String? = null

    var endLat: Double = 0.0

    var endLng: Double = 0.0

    /**
     * Nullable yet initialised to 0, so null appears only when assigned explicitly.
     */
    var startTime: Long? = 0

    var endTime: Long? = 0

    var totalIdleTime: Long? = 0

    var longestIdleTime: Long? = 0

    var vehicle: Vehicle? = null
    var positions: List<VehiclePosition>? = null
}
