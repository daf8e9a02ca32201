/*
 * Deserializes the "stats" object of an API response into DriverStats and passes it to a
 * caller-supplied function. GetStatsCallback is itself a function of APIResponse, so it can be
 * handed to code that expects such a handler. On each call it walks data → data → stats with the
 * private tryGet helper, reads that object with DriverStatsDeserializer, and passes the result to
 * success.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.DriverStats
import com.fenlevan.scorpionapp.data.models.DriverStatsDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject
import kotlin.reflect.KClass

internal class GetStatsCallback(private val success: (DriverStats) -> Unit) : (APIResponse) -> Unit {

    override fun invoke(response: APIResponse) {
        // A missing "data" or "stats" key does not make this chain null, because tryGet falls back
        // to an empty JSONObject and the deserializer then receives that empty object. Only a null
        // response.data reaches the non-null assertion as null.
        response.data?.tryGet<JSONObject>("data")?.tryGet<JSONObject>("stats")!!.let(DriverStatsDeserializer()::read).let(success)
    }
}

// Reads a typed field; if reading fails, falls back to a default for that type.
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> JSONObject.tryGet(name: String): T? {
    val type: KClass<T> = T::class
    return try {
        when (type) {
            Int::class -> getInt(name) as T
            // A stored value that reads as the text "null" is returned as an empty string instead.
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
            String::class, Boolean::class, Long::class -> null
            Double::class -> 0.0 as T
            JSONObject::class -> JSONObject() as T
            JSONArray::class -> JSONArray() as T
            else -> get(name) as T
        }
    }
}
