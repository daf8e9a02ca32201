/*
 * Converts VehiclePosition objects to and from JSONObject, using the same snake_case key for each
 * property in both directions. read fills a new VehiclePosition through readField, and write packs
 * each property into jsonOf pairs; both override BaseDeserializer hooks.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf as readField
import org.json.JSONObject

class VehiclePositionDeserializer : BaseDeserializer<VehiclePosition>() {

    /**
     * Most fields end in !!, so a null from readField throws NullPointerException and stops the
     * whole read. Only timestamp, state, cell_data and address may stay null.
     */
    override fun read(json: JSONObject): VehiclePosition = VehiclePosition().apply {
        vehicleId      = json.readField("vehicle_id")!!
        customerId     = json.readField("customer_id")!!
        timestamp      = json.readField("timestamp")
        driverId       = json.readField("driver_id")!!
        healthCheckId  = json.readField("health_check_id")!!
        state          = json.readField("state")
        gpsType        = json.readField("gps_type")!!
        gpsSatellites  = json.readField("gps_satellites")!!
        lat            = json.readField("lat")!!
        lng            = json.readField("lng")!!
        accuracy       = json.readField("accuracy")!!
        speed          = json.readField("speed")!!
        // A null ignition becomes false instead of failing, so a later write emits false rather
        // than a missing value.
        ignition       = json.readField("ignition") ?: false
        engine         = json.readField("engine")!!
        cellData       = json.readField("cell_data")
        hdop           = json.readField("hdop")!!
        bearing        = json.readField("bearing")!!
        address        = json.readField("address")
        aux0Value      = json.readField("aux_0_value")!!
        aux1Value      = json.readField("aux_1_value")!!
        aux2Value      = json.readField("aux_2_value")!!
        aux3Value      = json.readField("aux_3_value")!!
    }

    /**
     * Nullable properties are passed to jsonOf as they are, so jsonOf decides how a null
     * timestamp, state, cell_data or address is stored.
     */
    override fun write(value: VehiclePosition): JSONObject = jsonOf(
        "vehicle_id"     to value.vehicleId,
        "customer_id"    to value.customerId,
        "timestamp"      to value.timestamp,
        "driver_id"      to value.driverId,
        "health_check_id" to value.healthCheckId,
        "state"          to value.state,
        "gps_type"       to value.gpsType,
        "gps_satellites" to value.gpsSatellites,
        "lat"            to value.lat,
        "lng"            to value.lng,
        "accuracy"       to value.accuracy,
        "speed"          to value.speed,
        "ignition"       to value.ignition,
        "engine"         to value.engine,
        "cell_data"      to value.cellData,
        "hdop"           to value.hdop,
        "bearing"        to value.bearing,
        "address"        to value.address,
        "aux_0_value"    to value.aux0Value,
        "aux_1_value"    to value.aux1Value,
        "aux_2_value"    to value.aux2Value,
        "aux_3_value"    to value.aux3Value
    )
}
