/*
 * Mutable holder for one alert event: its Alert, related ids, driver and road speeds, engine
 * hours, idle text, a read flag and a timestamp defaulting to 0.
 */
package com.fenlevan.scorpionapp.data.models

class AlertEvent {
    var alert: Alert? = null
    var alertId: Int = 0
    var auxId: String? = null
    var customerId: Int = 0
    var driverSpeed: Double? = null
    var engineHours: String? = null
    var id: Int = 0
    var idle: String? = null
    var markRead: Boolean = false
    var roadSpeed: Double? = null
    var vehicleId: Int = 0
    var timestamp: Long? = 0L
}
