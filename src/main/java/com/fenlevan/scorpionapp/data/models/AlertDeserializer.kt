/*
 * Converts between the Alert model and a JSONObject with snake_case keys: read fills a fresh Alert
 * field by field, and write builds a JSONObject from the same set of keys, so both directions
 * share one key layout.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf as readValue
import org.json.JSONObject

class AlertDeserializer: BaseDeserializer<Alert>() {

    /**
     * Builds the Alert with apply, so each assignment below sets a property on the new instance
     * before it is returned.
     */
    override fun read(json: JSONObject): Alert {
        return Alert().apply {
            // The integer and double fields are forced non-null with !!, so a null result for any
            // of alert_id, vehicle_id, group_id, idle_limit, engine_limit, speed_limit or
            // geofence_id throws a NullPointerException and no Alert is returned.
            alertId = json.readValue<Int>("alert_id")!!
            vehicleId = json.readValue<Int>("vehicle_id")!!
            groupId = json.readValue<Int>("group_id")!!
            idleLimit = json.readValue<Int>("idle_limit")!!
            engineLimit = json.readValue<Int>("engine_limit")!!
            // Text fields take readValue's type from the property they are assigned to and keep a
            // null result without throwing.
            name = json.readValue("name")
            email = json.readValue("email")
            txt = json.readValue("txt")
            description = json.readValue("description")
            type = json.readValue("type")
            level = json.readValue("level")
            speedLimit = json.readValue<Double>("speed_limit")!!
            geofenceId = json.readValue<Int>("geofence_id")!!
            // The schedule is read as start and end pairs, Sunday through Saturday, each handled
            // like the text fields.
            sundayStart = json.readValue("sunday_start")
            sundayEnd = json.readValue("sunday_end")
            mondayStart = json.readValue("monday_start")
            mondayEnd = json.readValue("monday_end")
            tuesdayStart = json.readValue("tuesday_start")
            tuesdayEnd = json.readValue("tuesday_end")
            wednesdayStart = json.readValue("wednesday_start")
            wednesdayEnd = json.readValue("wednesday_end")
            thursdayStart = json.readValue("thursday_start")
            thursdayEnd = json.readValue("thursday_end")
            fridayStart = json.readValue("friday_start")
            fridayEnd = json.readValue("friday_end")
            saturdayStart = json.readValue("saturday_start")
            saturdayEnd = json.readValue("saturday_end")
        }
    }

    override fun write(value: Alert): JSONObject {
        // Every key that read uses appears here as well, so a field added to one method must be
        // added to the other to keep both in step.
        return jsonOf(
            "alert_id" to value.alertId,
            "vehicle_id" to value.vehicleId,
            "idle_limit" to value.idleLimit,
            "engine_limit" to value.engineLimit,
            "group_id" to value.groupId,
            "name" to value.name,
            "email" to value.email,
            "txt" to value.txt,
            "description" to value.description,
            "type" to value.type,
            "level" to value.level,
            "speed_limit" to value.speedLimit,
            "geofence_id" to value.geofenceId,
            "sunday_start" to value.sundayStart,
            "sunday_end" to value.sundayEnd,
            "monday_start" to value.mondayStart,
            "monday_end" to value.mondayEnd,
            "tuesday_start" to value.tuesdayStart,
            "tuesday_end" to value.tuesdayEnd,
            "wednesday_start" to value.wednesdayStart,
            "wednesday_end" to value.wednesdayEnd,
            "thursday_start" to value.thursdayStart,
            "thursday_end" to value.thursdayEnd,
            "friday_start" to value.fridayStart,
            "friday_end" to value.fridayEnd,
            "saturday_start" to value.saturdayStart,
            "saturday_end" to value.saturdayEnd)
    }
}
