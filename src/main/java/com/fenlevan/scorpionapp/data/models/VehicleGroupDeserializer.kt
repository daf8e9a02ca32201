/*
 * Converts between VehicleGroup and JSONObject in both directions. read fills each field in its
 * own try block, so a missing or wrongly typed key only resets that field to a default instead of
 * failing the whole group. The nested vehicle list is handed to VehicleDeserializer in both
 * directions.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.unwrapArray
import org.json.JSONArray
import org.json.JSONObject

class VehicleGroupDeserializer : BaseDeserializer<VehicleGroup>() {
    override fun read(json: JSONObject): VehicleGroup {
        val vehicleGroup = VehicleGroup().apply {
            // A missing or non-integer id becomes 0.
            id = try {
                json.getInt("id")
            } catch (e: Exception) {
                0
            }
            customerId = try {
                json.getLong("customer_id")
            } catch (e: Exception) {
                null
            }
            name = try {
                // The literal text "null" maps to an empty string, while a missing key leaves the
                // field null, so callers can tell the two cases apart.
                json.getString("group_name").let {
                    if (it == "null") "" else it
                }
            } catch (e: Exception) {
                null
            }
            description = try {
                json.getString("group_description").let {
                    if (it == "null") "" else it
                }
            } catch (e: Exception) {
                null
            }
            vehicles = VehicleDeserializer().readArray(
                try {
                    // Indexing a missing key throws and is caught below; an object is unwrapped,
                    // and any other value type yields an empty array.
                    when (val vehicles = json["vehicles"]) {
                        is JSONArray -> vehicles
                        is JSONObject -> vehicles.unwrapArray()
                        else -> JSONArray()
                    }
                } catch (e: Exception) {
                    JSONArray()
                }
            )
        }
        return vehicleGroup
    }

    override fun write(value: VehicleGroup): JSONObject = jsonOf(
        "id" to value.id,
        "customer_id" to value.customerId,
        "group_name" to value.name,
        "group_description" to value.description,
        "vehicles" to (value.vehicles?.let { VehicleDeserializer().writeArray(it) } ?: JSONArray())
    )
}
