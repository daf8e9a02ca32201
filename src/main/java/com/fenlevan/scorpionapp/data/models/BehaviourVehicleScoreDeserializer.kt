/*
 * Builds a BehaviourVehicleScore from a JSON object by filling a fresh instance field by field.
 * Vehicle and driver fields, scores, severity totals and groups come from top-level keys, while
 * journey statistics and idling bands come from the nested "behaviour_summary" and "idling"
 * objects. Every value read through readValue is force-unwrapped, so a missing or unreadable key
 * throws and aborts the whole read.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf as readValue
import com.fenlevan.scorpionapp.data.util.toListOfStrings
import org.json.JSONObject

class BehaviourVehicleScoreDeserializer : BaseDeserializer<BehaviourVehicleScore>() {
    /**
     * Fields are set inside apply on a new instance, so a throw partway through discards the
     * partly filled object rather than returning it.
     */
    override fun read(json: JSONObject): BehaviourVehicleScore = BehaviourVehicleScore().apply {

        vehicleId = json.readValue("vehicle_id")!!

        registration = json.readValue("vehicle_registration")!!

        alias = json.readValue("vehicle_alias")!!

        driverId = json.readValue("driver_id")!!

        driverName = json.readValue("driver_name")!!

        score = json.readValue("score")!!

        accelerationScore = json.readValue("acceleration_score")!!

        decelerationScore = json.readValue("deceleration_score")!!

        // The groups list is the only value not read through readValue with !!; it comes from
        // toListOfStrings instead.
        groups = json.toListOfStrings("groups")

        // The summary statistics sit in a nested object, and if that object is absent the !!
        // throws before any of its six fields are set.
        json.readValue<JSONObject>("behaviour_summary")!!.let { jsonObject ->
            maxTopSpeed = jsonObject.readValue("max_top_speed")!!

            longestIdle = jsonObject.readValue("longest_idle_seconds")!!

            totalIdle = jsonObject.readValue("total_idle_seconds")!!

            journeyCount = jsonObject.readValue("journey_count")!!

            totalDistance = jsonObject.readValue("total_distance")!!

            journeyTotalDuration = jsonObject.readValue("total_journey_time_seconds")!!
        }

        // Acceleration and deceleration totals are flat top-level keys, numbered severity 1 to 5.
        // Idling bands, by contrast, are nested.
        accelerationBand1 = json.readValue("total_acc_severity_1")!!

        accelerationBand2 = json.readValue("total_acc_severity_2")!!

        accelerationBand3 = json.readValue("total_acc_severity_3")!!

        accelerationBand4 = json.readValue("total_acc_severity_4")!!

        accelerationBand5 = json.readValue("total_acc_severity_5")!!

        decelerationBand1 = json.readValue("total_dec_severity_1")!!

        decelerationBand2 = json.readValue("total_dec_severity_2")!!

        decelerationBand3 = json.readValue("total_dec_severity_3")!!

        decelerationBand4 = json.readValue("total_dec_severity_4")!!

        decelerationBand5 = json.readValue("total_dec_severity_5")!!

        // The idling bands are read from keys band_1 to band_5 inside the nested "idling" object.
        json.readValue<JSONObject>("idling")!!.let { jsonObject ->
            idlingBand1 = jsonObject.readValue("band_1")!!

            idlingBand2 = jsonObject.readValue("band_2")!!

            idlingBand3 = jsonObject.readValue("band_3")!!

            idlingBand4 = jsonObject.readValue("band_4")!!

            idlingBand5 = jsonObject.readValue("band_5")!!
        }
    }

    override fun write(value: BehaviourVehicleScore): JSONObject? = null
}
