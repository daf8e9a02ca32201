package com.fenlevan.scorpionapp.data.models

/**
 * The tracker fitted to a vehicle.
 */
class VehicleUnit {
    var id: Int = 0
    var hardwareId: Int = 0
    var appId: Int = 0
    var type: String = ""
    /**
     * Null until a subscription is set.
     */
    var subscription: Subscription? = null
}
