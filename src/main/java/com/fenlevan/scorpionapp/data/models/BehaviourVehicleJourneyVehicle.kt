/*
 * A vehicle's ids, driver name and labels; ids default to zero, texts to empty.
 */
package com.fenlevan.scorpionapp.data.models

class BehaviourVehicleJourneyVehicle {
    var vehicleId: Int = 0
    var driverId: Int = 0
    var unitId: Int = 0
    var driverName: String = ""
    var alias: String = ""
    var name: String = ""
    var registration: String = ""
}
