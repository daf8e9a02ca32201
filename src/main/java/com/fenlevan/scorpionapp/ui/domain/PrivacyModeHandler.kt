/*
 * Turns a privacy-mode API response into a Vehicle, caches it and copies its privacy flag onto the
 * stored driver. invoke reads the nested "data" and "vehicle" objects through readValue, writes
 * the vehicle cache, then the driver, sends the vehicles broadcast, and only then passes the
 * vehicle to success.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import org.json.JSONArray
import org.json.JSONObject

internal class PrivacyModeHandler(private val success: (Vehicle) -> Unit) : (APIResponse) -> Unit {

    override fun invoke(response: APIResponse) {
        val data = response.data?.readValue<JSONObject>("data")
        val deserializer = VehicleDeserializer()
        // readValue gives an empty JSONObject for a missing key instead of null, so the !! throws
        // only when response.data is null.
        val vehicle = deserializer.read(data?.readValue<JSONObject>("vehicle")!!)

        VehiclesLocalDataSource.setObject(listOf(vehicle), Injector.getInstance().settings)

        // Needs a driver already stored in settings; the modified copy is assigned back to
        // settings afterwards.
        val driver = Injector.getInstance().settings.driver!!
        driver.privacyMode = vehicle.privacyMode
        Injector.getInstance().settings.driver = driver

        App.getInstance().sendBroadcast("broadcast_vehicles", "" to null)

        success(vehicle)
    }
}

/** Reads [name] as [T]; a missing or malformed value falls back to a default for that type. */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> JSONObject.readValue(name: String): T? {
    return try {
        when (T::class) {
            Int::class -> getInt(name) as T
            String::class -> {
                // Literal text "null" is read as an empty string, so {"name":"null"} gives "".
                val value = getString(name)
                (if (value == "null") "" else value) as T
            }
            Boolean::class -> getBoolean(name) as T
            Long::class -> getLong(name) as T
            Double::class -> getDouble(name) as T
            JSONObject::class -> getJSONObject(name).unwrapObject() as T
            JSONArray::class -> when (val result = get(name)) {
                is JSONArray -> result as T
                is JSONObject -> result.unwrapArray() as T
                else -> JSONArray() as T
            }
            else -> get(name) as T
        }
    } catch (e: Exception) {
        when (T::class) {
            Int::class -> 0 as T
            // String, Boolean and Long fall back to null; Int to 0, Double to 0.0, and JSONObject
            // or JSONArray to an empty container.
            String::class, Boolean::class, Long::class -> null
            Double::class -> 0.0 as T
            JSONObject::class -> JSONObject() as T
            JSONArray::class -> JSONArray() as T
            else -> get(name) as T
        }
    }
}
