/*
 * Parses a vehicle-position API response and passes the resulting VehiclePosition to a callback,
 * with no caching or broadcast. invoke reads the "data" object, then its "position" object,
 * through readValue and hands that to VehiclePositionDeserializer before calling success.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.data.models.VehiclePositionDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

internal class VehiclePositionHandler(private val success: (VehiclePosition) -> Unit) : (APIResponse) -> Unit {

    override fun invoke(response: APIResponse) {
        val data = response.data?.readValue<JSONObject>("data")
        val deserializer = VehiclePositionDeserializer()
        // Because readValue returns an empty JSONObject for a missing key, the !! throws only when
        // response.data is null; an absent "position" reaches the deserializer as {}.
        val position = deserializer.read(data?.readValue<JSONObject>("position")!!)
        success(position)
    }
}

/** Reads [name] as [T]; a missing or malformed value falls back to a default for that type. */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> JSONObject.readValue(name: String): T? {
    return try {
        when (T::class) {
            Int::class -> getInt(name) as T
            String::class -> {
                val value = getString(name)
                (if (value == "null") "" else value) as T
            }
            Boolean::class -> getBoolean(name) as T
            Long::class -> getLong(name) as T
            Double::class -> getDouble(name) as T
            JSONObject::class -> getJSONObject(name).unwrapObject() as T
            // A JSONArray request accepts an array as it is, an object through unwrapArray, and
            // any other value as an empty array.
            JSONArray::class -> when (val result = get(name)) {
                is JSONArray -> result as T
                is JSONObject -> result.unwrapArray() as T
                else -> JSONArray() as T
            }
            else -> get(name) as T
        }
    } catch (e: Exception) {
        when (T::class) {
            // For example, a missing or non-numeric Int key returns 0 here.
            Int::class -> 0 as T
            String::class, Boolean::class, Long::class -> null
            Double::class -> 0.0 as T
            JSONObject::class -> JSONObject() as T
            JSONArray::class -> JSONArray() as T
            else -> get(name) as T
        }
    }
}
