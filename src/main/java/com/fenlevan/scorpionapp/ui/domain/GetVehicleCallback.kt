/*
 * Takes the first vehicle listed in an API response, applies its state to the app, and passes it
 * (or null) to a caller-supplied function. GetVehicleCallback walks data → data → vehicles with
 * the private tryGet helper and reads that array with VehicleDeserializer. When there is a first
 * vehicle, it copies that vehicle's privacy mode onto the stored driver, stores the vehicle
 * locally and sends a broadcast, all before success runs.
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
import kotlin.reflect.KClass

internal class GetVehicleCallback(private val success: (Vehicle?) -> Unit) : (APIResponse) -> Unit {

    override fun invoke(response: APIResponse) {
        response.data?.tryGet<JSONObject>("data")?.tryGet<JSONArray>("vehicles")!!.let(VehicleDeserializer()::readArray).firstOrNull()?.also {
            // The driver is read, changed and then assigned back, so the settings setter runs with
            // the new privacy mode. This step requires a stored driver.
            val driver = Injector.getInstance().settings.driver!!
            driver.privacyMode = it.privacyMode
            Injector.getInstance().settings.driver = driver
            // Only the first vehicle reaches the local data source; any later vehicles in the
            // response are dropped.
            VehiclesLocalDataSource.setObject(listOf(it), Injector.getInstance().settings)
            App.getInstance().sendBroadcast("broadcast_vehicles", "" to null)
        }.let(success)
    }
}

// Reads a typed field; if reading fails, falls back to a default for that type.
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> JSONObject.tryGet(name: String): T? {
    val type: KClass<T> = T::class
    return try {
        when (type) {
            Int::class -> getInt(name) as T
            String::class -> getString(name).let { if (it == "null") "" else it } as T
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
        when (type) {
            Int::class -> 0 as T
            // String, Boolean and Long fall back to null, whereas Int and Double fall back to
            // zero.
            String::class, Boolean::class, Long::class -> null
            Double::class -> 0.0 as T
            JSONObject::class -> JSONObject() as T
            JSONArray::class -> JSONArray() as T
            else -> get(name) as T
        }
    }
}
