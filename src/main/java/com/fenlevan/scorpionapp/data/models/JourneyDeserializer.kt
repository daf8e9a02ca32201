/*
 * Converts Journey objects to and from org.json objects. read takes each scalar field on its own
 * and catches any exception, so one bad field does not stop the rest. It then passes the nested
 * vehicle and positions to their own deserializers. write builds the reverse mapping with jsonOf
 * under the same keys, including the camel-case auxCount, and delegates the vehicle and positions
 * the same way.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

class JourneyDeserializer : BaseDeserializer<Journey>() {

    override fun read(json: JSONObject): Journey {
        // Missing or malformed fields fall back to defaults: 0 for numbers, null for longs and strings
        return Journey().apply {
            // Catching Exception covers both a missing key and a value that org.json cannot
            // convert to the requested type.
            vehicleId = try { json.getInt("vehicle_id") } catch (e: Exception) { 0 }
            customerId = try { json.getInt("customer_id") } catch (e: Exception) { 0 }
            driverId = try { json.getInt("driver_id") } catch (e: Exception) { 0 }
            startTime = try { json.getLong("start_time") } catch (e: Exception) { null }
            endTime = try { json.getLong("end_time") } catch (e: Exception) { null }
            startLat = try { json.getDouble("start_lat") } catch (e: Exception) { 0.0 }
            endLat = try { json.getDouble("end_lat") } catch (e: Exception) { 0.0 }
            startLng = try { json.getDouble("start_lng") } catch (e: Exception) { 0.0 }
            endLng = try { json.getDouble("end_lng") } catch (e: Exception) { 0.0 }
            startAddress = try {
                // An explicit JSON null comes back from getString as the text "null", so it
                // becomes an empty string. A missing key throws and yields null, which lets
                // callers tell the two cases apart.
                json.getString("start_address").let { if (it == "null") "" else it }
            } catch (e: Exception) { null }
            endAddress = try {
                json.getString("end_address").let { if (it == "null") "" else it }
            } catch (e: Exception) { null }
            averageSpeed = try { json.getDouble("average_speed") } catch (e: Exception) { 0.0 }
            topSpeed = try { json.getDouble("top_speed") } catch (e: Exception) { 0.0 }
            totalIdleTime = try { json.getLong("total_idle_time") } catch (e: Exception) { null }
            longestIdleTime = try { json.getLong("longest_idle_time") } catch (e: Exception) { null }
            distance = try { json.getDouble("distance") } catch (e: Exception) { 0.0 }
            auxCount = try { json.getInt("auxCount") } catch (e: Exception) { 0 }

            // When the key is missing, an empty object is still passed on. This means read always
            // assigns vehicle from VehicleDeserializer and never leaves it at its prior value.
            val vehicleJson = try {
                unwrapObject(json.getJSONObject("vehicle"))
            } catch (e: Exception) { JSONObject() }
            vehicle = VehicleDeserializer().read(vehicleJson)

            // Positions may arrive as an array or as an object wrapping one
            val positionsJson = try {
                // Any other value type, such as a string or number, is treated as no positions.
                when (val result = json.get("positions")) {
                    is JSONArray -> result
                    is JSONObject -> unwrapArray(result)
                    else -> JSONArray()
                }
            } catch (e: Exception) { JSONArray() }
            // readArray always receives an array here, empty when positions were absent or
            // unreadable.
            positions = VehiclePositionDeserializer().readArray(positionsJson)
        }
    }

    /**
     * A null vehicle is written as null, while null positions are written as an empty array, so
     * the two nested fields differ when absent.
     */
    override fun write(value: Journey) = jsonOf(
        "vehicle_id" to value.vehicleId,
        "customer_id" to value.customerId,
        "driver_id" to value.driverId,
        "start_time" to value.startTime,
        "end_time" to value.endTime,
        "start_lat" to value.startLat,
        "end_lat" to value.endLat,
        "start_lng" to value.startLng,
        "end_lng" to value.endLng,
        "start_address" to value.startAddress,
        "end_address" to value.endAddress,
        "average_speed" to value.averageSpeed,
        "top_speed" to value.topSpeed,
        "total_idle_time" to value.totalIdleTime,
        "longest_idle_time" to value.longestIdleTime,
        "distance" to value.distance,
        "auxCount" to value.auxCount,
        "vehicle" to value.vehicle?.let { VehicleDeserializer().write(it) },
        "positions" to (value.positions?.let { VehiclePositionDeserializer().writeArray(it) }
            ?: JSONArray())
    )
}
