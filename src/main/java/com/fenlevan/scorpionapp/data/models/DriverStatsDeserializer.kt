/*
 * Fills a DriverStats from JSON: the score from the top level, and the journey count and total
 * seconds from the unwrapped current_month object; any missing or malformed value stays 0.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONObject

class DriverStatsDeserializer : BaseDeserializer<DriverStats>() {
    override fun read(json: JSONObject): DriverStats {
        return DriverStats().apply {
            score = try {
                json.getInt("score")
            } catch (e: Exception) {
                0
            }

            // If current_month is absent or not an object, an empty object is used so both reads
            // below fall back to 0 instead of failing.
            val current = try {
                unwrapObject(json.getJSONObject("current_month"))
            } catch (e: Exception) {
            JSONObject()
        }

            journeyCount = try {
                current.getInt("journey_count")
            } catch (e: Exception) {
            0
        }

            journeyTotalDuration = try {
                current.getInt("journey_time_seconds")
            } catch (e: Exception) {
            0
        }
        }
    }

    override fun write(value: DriverStats): JSONObject? {
        return null;
    }
}
