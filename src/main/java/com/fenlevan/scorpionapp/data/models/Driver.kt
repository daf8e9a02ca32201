package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.util.jsonOf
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
        id = json.valueOf<Int>("id")!!
        firstName = json.valueOf("first_name") ?: ""
        lastName = json.valueOf("last_name") ?: ""
        mobilePhone = json.valueOf("mobile_phone") ?: ""
        email = json.valueOf("email") ?: ""
        distanceUnits = User.DistanceUnits.fromString(json.valueOf("distance_units"))
        timezone = json.valueOf("timezone") ?: ""
        vehicleId = if (json.isNull("vehicle_id")) null else json.valueOf<Int>("vehicle_id")
        privacyMode = json.valueOf("privacy_mode_enabled")
    }

    override fun write(value: Driver): JSONObject = jsonOf(
        "id" to value.id,
        "first_name" to value.firstName,
        "last_name" to value.lastName,
        "mobile_phone" to value.mobilePhone,
        "email" to value.email,
        "distance_units" to value.distanceUnits.string,
        "timezone" to value.timezone,
        "vehicle_id" to value.vehicleId,
        "privacy_mode_enabled" to value.privacyMode
    )
}
