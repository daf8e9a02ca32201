/*
 * Maps a driver to and from JSON. The account fields shared with users go through readAccount and
 * accountJson, and vehicle_id and privacy_mode_enabled are added on top.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * A driver of the driver API, with the vehicle assigned to them and its privacy mode.
 */
class Driver : AccountHolder {
    override var id: Int = 0
    override var firstName: String = ""
    override var lastName: String = ""
    override var mobilePhone: String = ""
    override var email: String = ""
    override var distanceUnits: User.DistanceUnits = User.DistanceUnits.KMS
    override var timezone: String = ""

    var vehicleId: Int? = null
    var privacyMode: Boolean? = null
}

class DriverDeserializer : BaseDeserializer<Driver>() {
    override fun read(json: JSONObject) = Driver().apply {
        readAccount(json)
        // isNull is true for a missing key or a JSON null, and either case leaves vehicleId null
        // without calling valueOf.
        vehicleId = if (json.isNull("vehicle_id")) null else json.valueOf<Int>("vehicle_id")
        privacyMode = json.valueOf("privacy_mode_enabled")
    }

    override fun write(value: Driver): JSONObject = value.accountJson(
        "vehicle_id" to value.vehicleId,
        "privacy_mode_enabled" to value.privacyMode
    )
}
