/*
 * Converts between a JSON object and a VehicleUnit in both directions, as a BaseDeserializer for
 * that type. Reading starts from a new VehicleUnit and sets id, hardware_id, app_id, type and
 * subscription one after another. Each key lookup is wrapped so that a failed lookup yields a
 * default instead of an exception. The nested subscription object is passed to a
 * SubscriptionDeserializer, which builds the unit's subscription from it. Writing emits the same
 * five keys and hands the subscription back to a SubscriptionDeserializer.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state, so one instance can read and write any number of units.
 */
class UnitDeserializer : BaseDeserializer<VehicleUnit>() {
    override fun read(json: JSONObject): VehicleUnit {
        // Each of the five keys read below overwrites its field on this fresh instance.
        var unit = VehicleUnit()

        // Each field is read by its expected type, falling back to a type default when the lookup fails
        unit.id = try {
            // The when subject is the Int class literal, so the Int branch decides. getInt reads
            // the value, and the catch below supplies the fallback. For example, {"id": 42} gives
            // 42 and {} gives 0.
            when (Int::class) {
                Int :: class -> json.getInt("id")
                String :: class ->json.getString("id").let { if (it == "null") "" else it }
                Boolean :: class ->json.getBoolean("id")
                Long :: class ->json.getLong("id")
                Double :: class ->json.getDouble("id")
                JSONObject :: class ->unwrapObject(json.getJSONObject("id"))
                JSONArray :: class -> json.get("id").let {
                    when (it) {
                        is JSONArray -> it
                        is JSONObject -> unwrapArray(it)
                        else -> JSONArray()
                    }
                }
                else ->json.get("id")
            }
        } catch (e: Exception) {
            // This matches the same Int branch, so the fallback is 0, which the as Int cast below
            // accepts. A null here would make that cast throw.
            when (Int::class) {
                Int::class ->0
                String::class ->null
                Boolean::class ->null
                Long::class ->null
                Double::class ->0.0
                JSONObject::class ->JSONObject()
                JSONArray::class ->JSONArray()
                else -> json["id"]
            }
        } as Int

        // Read the same way as id, so a missing or unreadable hardware_id becomes 0.
        unit.hardwareId = try {
            when (Int::class) {
                Int :: class -> json.getInt("hardware_id")
                String :: class ->json.getString("hardware_id").let { if (it == "null") "" else it }
                Boolean :: class ->json.getBoolean("hardware_id")
                Long :: class ->json.getLong("hardware_id")
                Double :: class ->json.getDouble("hardware_id")
                JSONObject :: class ->unwrapObject(json.getJSONObject("hardware_id"))
                JSONArray :: class -> json.get("hardware_id").let {
                    when (it) {
                        is JSONArray -> it
                        is JSONObject -> unwrapArray(it)
                        else -> JSONArray()
                    }
                }
                else ->json.get("hardware_id")
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class ->0
                String::class ->null
                Boolean::class ->null
                Long::class ->null
                Double::class ->0.0
                JSONObject::class ->JSONObject()
                JSONArray::class ->JSONArray()
                else -> json["hardware_id"]
            }
        } as Int

        // app_id follows the same pattern and defaults to 0 when the lookup fails.
        unit.appId = try {
            when (Int::class) {
                Int :: class -> json.getInt("app_id")
                String :: class ->json.getString("app_id").let { if (it == "null") "" else it }
                Boolean :: class ->json.getBoolean("app_id")
                Long :: class ->json.getLong("app_id")
                Double :: class ->json.getDouble("app_id")
                JSONObject :: class ->unwrapObject(json.getJSONObject("app_id"))
                JSONArray :: class -> json.get("app_id").let {
                    when (it) {
                        is JSONArray -> it
                        is JSONObject -> unwrapArray(it)
                        else -> JSONArray()
                    }
                }
                else ->json.get("app_id")
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class ->0
                String::class ->null
                Boolean::class ->null
                Long::class ->null
                Double::class ->0.0
                JSONObject::class ->JSONObject()
                JSONArray::class ->JSONArray()
                else -> json["app_id"]
            }
        } as Int

        unit.type = try {
            // With String as the subject, getString is used and the exact text "null" is mapped to
            // an empty string. So {"type": "null"} and {} both give a type of "".
            when (String::class) {
                Int :: class -> json.getInt("type")
                String :: class ->json.getString("type").let { if (it == "null") "" else it }
                Boolean :: class ->json.getBoolean("type")
                Long :: class ->json.getLong("type")
                Double :: class ->json.getDouble("type")
                JSONObject :: class ->unwrapObject(json.getJSONObject("type"))
                JSONArray :: class -> json.get("type").let {
                    when (it) {
                        is JSONArray -> it
                        is JSONObject -> unwrapArray(it)
                        else -> JSONArray()
                    }
                }
                else ->json.get("type")
            }
        } catch (e: Exception) {
            // The String default is "", as the Int fields fall back to 0.
            when (String::class) {
                Int::class ->0
                String::class ->""
                Boolean::class ->null
                Long::class ->null
                Double::class ->0.0
                JSONObject::class ->JSONObject()
                JSONArray::class ->JSONArray()
                else -> json["type"]
            }
        } as String

        // Created once per read and used only when a subscription object is found.
        val subscriptionDeserializer = SubscriptionDeserializer()
        // The JSONObject? cast accepts the null fallback, and ?.let then skips reading, leaving
        // subscription null. Otherwise the object is passed to SubscriptionDeserializer.read,
        // which sits outside the try, so its failures are not caught here.
        unit.subscription = (
            try {
                // The JSONObject branch runs here. getJSONObject fails on a missing key or a
                // non-object value, and a successful result goes through unwrapObject before being
                // read.
                when (JSONObject::class) {
                    Int :: class -> json.getInt("subscription")
                    String :: class ->json.getString("subscription").let { if (it == "null") "" else it }
                    Boolean :: class ->json.getBoolean("subscription")
                    Long :: class ->json.getLong("subscription")
                    Double :: class ->json.getDouble("subscription")
                    JSONObject :: class ->unwrapObject(json.getJSONObject("subscription"))
                    JSONArray :: class -> json.get("subscription").let {
                        when (it) {
                            is JSONArray -> it
                            is JSONObject -> unwrapArray(it)
                            else -> JSONArray()
                        }
                    }
                    else ->json["subscription"]
                }
            } catch (e: Exception) {
                when (JSONObject::class) {
                    Int::class ->0
                    String::class ->null
                    Boolean::class ->null
                    Long::class ->null
                    Double::class ->0.0
                    // A missing, null or non-object subscription becomes null, so the unit has no
                    // subscription rather than an empty one.
                    JSONObject::class ->null
                    JSONArray::class ->JSONArray()
                    else -> json["subscription"]
                }
            } as JSONObject?)?.let { subscriptionDeserializer.read(it) }
        // Each key lookup above has its own catch, so a missing or mistyped key gives a default
        // rather than stopping the read of the other fields.
        return unit
    }

    override fun write(value: VehicleUnit): JSONObject {
        // The keys are the same ones read() looks up. The subscription is written through
        // SubscriptionDeserializer.write only when present, and is otherwise passed to jsonOf as
        // null.
        return jsonOf("id" to value.id, "hardware_id" to value.hardwareId, "app_id" to value.appId, "type" to value.type, "subscription" to if (value.subscription != null) {
            val subscriptionDeserializer = SubscriptionDeserializer()
            // subscription is a mutable property, so the null check does not smart-cast it and !!
            // is used after that check.
            subscriptionDeserializer.write(value.subscription!!)
        } else {null})
    }
}
