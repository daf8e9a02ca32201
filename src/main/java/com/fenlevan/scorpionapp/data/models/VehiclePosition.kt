/*
 * Holds one position report for a vehicle and derives two values from it: a 16-point compass
 * direction from the bearing, and a movement status from speed, ignition and engine.
 */
package com.fenlevan.scorpionapp.data.models

class VehiclePosition {
    var gpsType: Int = 0
    var hdop: Double = 0.toDouble()
    var ignition: Boolean = false
    var engine: Int = 0
    var state: String? = null
    var customerId: Int = 0
    var vehicleId: Int = 0
    var driverId: Int = 0
    var healthCheckId: Int = 0
    var lat: Double = 0.toDouble()
    var lng: Double = 0.toDouble()
    /**
     * Nullable even though it starts at 0.
     */
    var timestamp: Long? = 0
    var bearing: Int = 0
    var speed: Double = 0.toDouble()
    var address: String? = null
    var gpsSatellites: Int = 0
    var accuracy: Int = 0
    var aux0Value: Int = 0
    var aux1Value: Int = 0
    var aux2Value: Int = 0
    var aux3Value: Int = 0
    var cellData: String? = null

    enum class VehicleDirection {
        N, NNE, NE, ENE, E, ESE, SE, SSE, S, SSW, SW, WSW, W, WNW, NW, NNW
    }

    fun getDirection(): VehicleDirection {
        // Each of the 16 sectors spans 22.5 degrees centred on its point, e.g. bearing 20 gives
        // index 1 (NNE); bearings of 348.75 and above give index 16 and wrap to N.
        val index = ((this.bearing + 11.25) / 22.5).toInt()
        val values = VehicleDirection.values()
        return if (index >= values.size) {
            VehicleDirection.N
        } else {
            values[index]
        }
    }

    enum class VehicleStatus {
        MOVING, IGNITION, IDLE, PARKED
    }

    fun getStatus(): VehicleStatus {
        // Status is decided only below speed 1. For example, speed 0.5 with ignition on and engine
        // 1 gives IDLE. Slow combinations matching no branch, such as engine 1 with ignition off,
        // fall through to MOVING, as does any speed of 1 or more.
        if (this.speed < 1) {
            if (!this.ignition && this.engine == 0) {
                return VehicleStatus.PARKED
            } else if (this.ignition && this.engine == 0) {
                return VehicleStatus.IGNITION
            } else if (this.ignition && this.engine == 1) {
                return VehicleStatus.IDLE
            }
        }
        return VehicleStatus.MOVING
    }
}
