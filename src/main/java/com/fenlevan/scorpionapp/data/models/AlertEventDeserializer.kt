/*
 * Builds an AlertEvent from a JSON object, copying each field by its snake_case key and reading
 * the nested alert with AlertDeserializer.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf as readField
import org.json.JSONObject

class AlertEventDeserializer : BaseDeserializer<AlertEvent>() {

    override fun read(json: JSONObject): AlertEvent {
        return AlertEvent().also {
            // Required fields: a null from readField here, on the following !! lines and for the
            // nested alert throws NullPointerException, while fields without !! may stay null.
            it.id = json.readField("alert_event_id")!!
            it.alertId = json.readField("alert_id")!!
            it.customerId = json.readField("customer_id")!!
            it.vehicleId = json.readField("vehicle_id")!!
            it.timestamp = json.readField("timestamp")
            it.markRead = json.readField("mark_read")!!
            it.idle = json.readField("idle")
            it.engineHours = json.readField("engine_hours")
            it.auxId = json.readField("aux_id")
            it.roadSpeed = json.readField("road_speed")
            it.driverSpeed = json.readField("driver_speed")

            it.alert = AlertDeserializer().read(json.readField("alert")!!)
        }
    }

    /**
     * Writing always yields null.
     */
    override fun write(value: AlertEvent): JSONObject? = null
}
