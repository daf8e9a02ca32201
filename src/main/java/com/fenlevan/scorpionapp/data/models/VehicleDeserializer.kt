/*
 * Converts vehicle records between org.json objects and the Vehicle model, as the BaseDeserializer
 * for Vehicle. read fills a new Vehicle from snake_case keys through the valueOf extension, which
 * is imported here under the name value. Enum fields are converted through their fromString or
 * fromBoolean helpers. The nested position, groups, pending commands and unit are passed to their
 * own deserializers. write builds the object back with jsonOf and nests those deserializers' write
 * output, but it emits no vehicle_id or pending_commands key.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.ui.util.extensions.valueOf as value
import org.json.JSONArray
import org.json.JSONObject

class VehicleDeserializer: BaseDeserializer<Vehicle>() {
    override fun read(json: JSONObject): Vehicle  {
        return Vehicle().apply {
            // Falls back to "vehicle_id" when "id" is absent
            id = when {
                // has() checks only that the key exists, so an "id" key holding JSON null still
                // takes this branch and never reaches "vehicle_id".
                json.has("id") -> json.value("id")
                else -> json.value("vehicle_id")
            }

            customerId = json.value("customer_id")
            unitId = json.value("unit_id")
            dealershipId = json.value("dealership_id")
            fitterId = json.value("fitter_id")
            installComplete = json.value("install_complete")
            timestamp = json.value("timestamp")
            installed = json.value("installed")

            alias = json.value("alias")
            fuelType = json.value("fuel_type")
            odometer = json.value("odometer")
            aux0Name = json.value("aux_0_name")
            gSenseNumber = json.value("g_sense_number")

            registration = json.value("registration")
            make = json.value("make")
            model = json.value("model")
            colour = json.value("colour")
            // Battery type comes in as a raw string and is mapped to the enum here. write() sends
            // its code back, so a round trip keeps the value.
            batteryType = Vehicle.BatteryType.fromString(json.value("battery_type"))
            description = json.value("description")

            transportModeBegin = json.value("transport_mode_begin")
            transportModeEnd = json.value("transport_mode_end")
            garageModeBegin = json.value("garage_mode_begin")
            garageModeEnd = json.value("garage_mode_end")

            vin = json.value("vin")
            eWMSMSNumber = json.value("sms_number")

            // The type string is converted to the enum here, but write puts the enum value itself
            // under "type" rather than a string form.
            type = Vehicle.VehicleType.fromString(json.value("type"))

            // EWM is read from a boolean field but written back as its string property, so the
            // outgoing value has a different shape from the incoming one.
            eWMEnabled = Vehicle.EWM.fromBoolean(json.value("ewm_enabled"))
            gSense = Vehicle.GSense.fromString(json.value("g_sense"))
            privacyMode = json.value("privacy_mode_enabled")
            zeroSpeedMode = json.value("zero_speed_mode_enabled")

            // Each nested section gets a new deserializer instance, and each instance only sees
            // the sub-object or sub-array taken from this JSON.
            position = VehiclePositionDeserializer().read(json.value("latest_position"))
            groups = VehicleGroupDeserializer().readArray(json.value("groups"))
            pendingCommands = CommandDeserializer().readArray(json.value("pending_commands"))
            vehicleUnit = UnitDeserializer().read(json.value("unit"))
        }
    }

    /**
     * Field order here does not follow read; only the key names have to match what read expects.
     */
    override fun write(value: Vehicle): JSONObject {
        // When position or unit is null, the null is passed straight to jsonOf, but groups falls
        // back to an empty JSONArray, so "groups" always holds an array.
        return jsonOf(
                "customer_id" to value.customerId,
                "id" to value.id,
                "unit_id" to value.unitId,
                "dealership_id" to value.dealershipId,
                "fitter_id" to value.fitterId,
                "install_complete" to value.installComplete,
                "timestamp" to value.timestamp,
                "installed" to value.installed,
                "alias" to value.alias,
                "fuel_type" to value.fuelType,
                "odometer" to value.odometer,
                "aux_0_name" to value.aux0Name,
                "g_sense" to value.gSense.string,
                "g_sense_number" to value.gSenseNumber,
                "registration" to value.registration,
                "make" to value.make,
                "battery_type" to value.batteryType?.string,
                "model" to value.model,
                "colour" to value.colour,
                "description" to value.description,
                "transport_mode_begin" to value.transportModeBegin,
                "transport_mode_end" to value.transportModeEnd,
                "garage_mode_begin" to value.garageModeBegin,
                "garage_mode_end" to value.garageModeEnd,
                "zero_speed_mode_enabled" to value.zeroSpeedMode,
                "privacy_mode_enabled" to value.privacyMode,
                "vin" to value.vin,
                "type" to value.type,
                "ewm_enabled" to value.eWMEnabled.string,
                "sms_number" to value.eWMSMSNumber,
                "latest_position" to value.position?.let { position -> VehiclePositionDeserializer().write(position) },
                "groups" to (value.groups?.let { vehicleGroups -> VehicleGroupDeserializer().writeArray(vehicleGroups) } ?: JSONArray()),
                "unit" to value.vehicleUnit?.let { vehicleUnit -> UnitDeserializer().write(vehicleUnit) }
        )
    }
}
