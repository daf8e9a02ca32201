/*
 * Builds a BehaviourVehicleJourneySummary from a JSON object by reading seven snake_case keys
 * through the imported valueOf helper, each with the Kotlin type its field expects.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf as readValue
import org.json.JSONObject

class BehaviourVehicleJourneySummaryDeserializer : BaseDeserializer<BehaviourVehicleJourneySummary>() {
    /**
     * Each call fills a new summary, so parsed objects share no state; how a missing or mistyped
     * key is handled rests with readValue.
     */
    override fun read(json: JSONObject): BehaviourVehicleJourneySummary {
        val vehicleJourneySummary = BehaviourVehicleJourneySummary()
        vehicleJourneySummary.maxTopSpeed = json.readValue<Int>("max_top_speed")
        // The three durations come from keys ending in _seconds, so these Long fields hold
        // seconds.
        vehicleJourneySummary.longestIdle = json.readValue<Long>("longest_idle_seconds")
        vehicleJourneySummary.totalIdle = json.readValue<Long>("total_idle_seconds")
        vehicleJourneySummary.totalJourneyTime = json.readValue<Long>("total_journey_time_seconds")
        vehicleJourneySummary.journeyCount = json.readValue<Int>("journey_count")
        vehicleJourneySummary.totalDistance = json.readValue<Double>("total_distance")
        vehicleJourneySummary.score = json.readValue<Double>("score")
        return vehicleJourneySummary
    }

    override fun write(value: BehaviourVehicleJourneySummary): JSONObject? {
        return null
    }
}
