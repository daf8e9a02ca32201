/*
 * Turns one JSON object into a BehaviourVehicleJourneyVehicle by reading seven keys into seven
 * fields, one try block per field, in a fixed order from vehicle_id to reg. Each block is a when
 * whose conditions compare two class literals, so the field's declared type settles which branch
 * runs and the rest are never reached. Int fields go through getInt, and String fields go through
 * getString, with the text "null" mapped to an empty string. The write direction yields no JSON,
 * so the class is only used to parse.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fills in the two overrides that BaseDeserializer declares, one for each direction between the
 * model and JSONObject.
 */
class BehaviourVehicleJourneyVehicleDeserializer: BaseDeserializer<BehaviourVehicleJourneyVehicle>() {
    /**
     * Serialising is not supported here: every value gives null, so any caller wanting JSON for
     * this model must handle a null result.
     */
    override fun write(value: BehaviourVehicleJourneyVehicle): JSONObject? = null

    // Each field is read by its target type; on failure Int fields fall back to 0,
    // while String fields fall back to null and so fail the cast.
    override fun read(json: JSONObject): BehaviourVehicleJourneyVehicle {
        // A fresh instance is built with the no-argument constructor and then filled field by
        // field in the order below; when a String block throws, the fields above it have already
        // been written, but the instance is never returned.
        val instance = BehaviourVehicleJourneyVehicle()
        instance.apply {
            // vehicle_id is read as an Int. For example, {"vehicle_id": 42} gives 42 and
            // {"vehicle_id": 7.9} gives 7 through the number's intValue. A missing key or a value
            // such as "abc" raises JSONException, which the catch turns into 0.
            this.vehicleId= try {
                when {
                    // This comparison is always true for this field, so the JSON call on this line
                    // is the only read that happens. The branches below it, and the unwrap helpers
                    // they call, stay unreachable as long as the field stays Int.
                    Int::class == Int::class -> json.getInt("vehicle_id")
                    Int::class == String::class -> json.getString("vehicle_id").let { if (it == "null")  "" else it }
                    Int::class == Boolean::class -> json.getBoolean("vehicle_id")
                    Int::class == Long::class -> json.getLong("vehicle_id")
                    Int::class == Double::class -> json.getDouble("vehicle_id")
                    Int::class == JSONObject::class -> json.getJSONObject("vehicle_id").unwrapObject()
                    // Taken only when the compared class is JSONArray, which no field here uses.
                    // In that case a real array is kept, an object is passed through unwrapArray,
                    // and any other value gives an empty array.
                    Int::class == JSONArray::class -> {
                        val any = json["vehicle_id"]
                        when (any) {
                            is JSONArray -> any
                            is JSONObject -> any.unwrapArray()
                            else -> JSONArray()
                        }
                    }
                    else -> json["vehicle_id"]
                }
            } catch (e: Exception) {
                // The catch mirrors the try: the same constant comparison picks the fallback.
                // Because it catches Exception rather than only JSONException, any failure in the
                // read lands here.
                when {
                    // An absent, JSON-null or non-numeric vehicle_id therefore yields 0, which
                    // cannot be told apart from a real id of 0.
                    Int::class == Int::class -> 0
                    Int::class == String::class -> null
                    Int::class == Boolean::class -> null
                    Int::class == Long::class -> null
                    Int::class == Double::class -> 0.0
                    Int::class == JSONObject::class -> JSONObject()
                    Int::class == JSONArray::class -> JSONArray()
                    else -> json["vehicle_id"]
                }
            } as Int
            // driver_id follows the same path as vehicle_id: getInt on success, and 0 from the
            // catch on any failure.
            this.driverId= try {
                when {
                    Int::class == Int::class -> json.getInt("driver_id")
                    Int::class == String::class -> json.getString("driver_id").let { if (it == "null")  "" else it }
                    Int::class == Boolean::class -> json.getBoolean("driver_id")
                    Int::class == Long::class -> json.getLong("driver_id")
                    Int::class == Double::class -> json.getDouble("driver_id")
                    Int::class == JSONObject::class -> json.getJSONObject("driver_id").unwrapObject()
                    Int::class == JSONArray::class -> {
                        val any = json["driver_id"]
                        when (any) {
                            is JSONArray -> any
                            is JSONObject -> any.unwrapArray()
                            else -> JSONArray()
                        }
                    }
                    else -> json["driver_id"]
                }
            } catch (e: Exception) {
                when {
                    Int::class == Int::class -> 0
                    Int::class == String::class -> null
                    Int::class == Boolean::class -> null
                    Int::class == Long::class -> null
                    Int::class == Double::class -> 0.0
                    Int::class == JSONObject::class -> JSONObject()
                    Int::class == JSONArray::class -> JSONArray()
                    else -> json["driver_id"]
                }
            } as Int
            // driver_name is the first String field, and its block takes the second branch of each
            // when.
            this.driverName= try {
                when {
                    String::class == Int::class -> json.getInt("driver_name")
                    // getString returns the value's text; when that text is exactly "null" it is
                    // replaced with "". So {"driver_name": "null"} sets driverName to "", while
                    // other strings, including "", pass through unchanged.
                    String::class == String::class -> json.getString("driver_name").let { if (it == "null")  "" else it }
                    String::class == Boolean::class -> json.getBoolean("driver_name")
                    String::class == Long::class -> json.getLong("driver_name")
                    String::class == Double::class -> json.getDouble("driver_name")
                    String::class == JSONObject::class -> json.getJSONObject("driver_name").unwrapObject()
                    String::class == JSONArray::class -> {
                        val any = json["driver_name"]
                        when (any) {
                            is JSONArray -> any
                            is JSONObject -> any.unwrapArray()
                            else -> JSONArray()
                        }
                    }
                    else -> json["driver_name"]
                }
            } catch (e: Exception) {
                when {
                    String::class == Int::class -> 0
                    // This null reaches the as String after the block, and the resulting exception
                    // leaves read. The caller therefore gets no instance at all when driver_name
                    // cannot be read.
                    String::class == String::class -> null
                    String::class == Boolean::class -> null
                    String::class == Long::class -> null
                    String::class == Double::class -> 0.0
                    String::class == JSONObject::class -> JSONObject()
                    String::class == JSONArray::class -> JSONArray()
                    else -> json["driver_name"]
                }
            } as String
            // alias is read exactly like driver_name, so a missing alias key ends read in the same
            // way.
            this.alias= try {
                when {
                    String::class == Int::class -> json.getInt("alias")
                    String::class == String::class -> json.getString("alias").let { if (it == "null")  "" else it }
                    String::class == Boolean::class -> json.getBoolean("alias")
                    String::class == Long::class -> json.getLong("alias")
                    String::class == Double::class -> json.getDouble("alias")
                    String::class == JSONObject::class -> json.getJSONObject("alias").unwrapObject()
                    String::class == JSONArray::class -> {
                        val any = json["alias"]
                        when (any) {
                            is JSONArray -> any
                            is JSONObject -> any.unwrapArray()
                            else -> JSONArray()
                        }
                    }
                    else -> json["alias"]
                }
            } catch (e: Exception) {
                when {
                    String::class == Int::class -> 0
                    String::class == String::class -> null
                    String::class == Boolean::class -> null
                    String::class == Long::class -> null
                    String::class == Double::class -> 0.0
                    String::class == JSONObject::class -> JSONObject()
                    String::class == JSONArray::class -> JSONArray()
                    else -> json["alias"]
                }
            } as String
            // name uses the same String path; name and alias are stored separately, and the text
            // "null" in either becomes "".
            this.name= try {
                when {
                    String::class == Int::class -> json.getInt("name")
                    String::class == String::class -> json.getString("name").let { if (it == "null")  "" else it }
                    String::class == Boolean::class -> json.getBoolean("name")
                    String::class == Long::class -> json.getLong("name")
                    String::class == Double::class -> json.getDouble("name")
                    String::class == JSONObject::class -> json.getJSONObject("name").unwrapObject()
                    String::class == JSONArray::class -> {
                        val any = json["name"]
                        when (any) {
                            is JSONArray -> any
                            is JSONObject -> any.unwrapArray()
                            else -> JSONArray()
                        }
                    }
                    else -> json["name"]
                }
            } catch (e: Exception) {
                when {
                    String::class == Int::class -> 0
                    String::class == String::class -> null
                    String::class == Boolean::class -> null
                    String::class == Long::class -> null
                    String::class == Double::class -> 0.0
                    String::class == JSONObject::class -> JSONObject()
                    String::class == JSONArray::class -> JSONArray()
                    else -> json["name"]
                }
            } as String
            // unit_id uses the Int path and defaults to 0 when it is absent or unreadable, like
            // the two ids above it.
            this.unitId= try {
                when {
                    Int::class == Int::class -> json.getInt("unit_id")
                    Int::class == String::class -> json.getString("unit_id").let { if (it == "null")  "" else it }
                    Int::class == Boolean::class -> json.getBoolean("unit_id")
                    Int::class == Long::class -> json.getLong("unit_id")
                    Int::class == Double::class -> json.getDouble("unit_id")
                    Int::class == JSONObject::class -> json.getJSONObject("unit_id").unwrapObject()
                    Int::class == JSONArray::class -> {
                        val any = json["unit_id"]
                        when (any) {
                            is JSONArray -> any
                            is JSONObject -> any.unwrapArray()
                            else -> JSONArray()
                        }
                    }
                    else -> json["unit_id"]
                }
            } catch (e: Exception) {
                when {
                    Int::class == Int::class -> 0
                    Int::class == String::class -> null
                    Int::class == Boolean::class -> null
                    Int::class == Long::class -> null
                    Int::class == Double::class -> 0.0
                    Int::class == JSONObject::class -> JSONObject()
                    Int::class == JSONArray::class -> JSONArray()
                    else -> json["unit_id"]
                }
            } as Int
            // The JSON key here is reg while the field is registration. The key is spelled out in
            // every branch of both whens, so renaming it means editing each occurrence in this
            // block.
            this.registration= try {
                when {
                    String::class == Int::class -> json.getInt("reg")
                    // This is the same "null" to "" mapping as the other String fields. Because
                    // reg is read last, a failure here comes after all six earlier fields have
                    // been set on the instance.
                    String::class == String::class -> json.getString("reg").let { if (it == "null")  "" else it }
                    String::class == Boolean::class -> json.getBoolean("reg")
                    String::class == Long::class -> json.getLong("reg")
                    String::class == Double::class -> json.getDouble("reg")
                    String::class == JSONObject::class -> json.getJSONObject("reg").unwrapObject()
                    String::class == JSONArray::class -> {
                        val any = json["reg"]
                        when (any) {
                            is JSONArray -> any
                            is JSONObject -> any.unwrapArray()
                            else -> JSONArray()
                        }
                    }
                    else -> json["reg"]
                }
            } catch (e: Exception) {
                when {
                    String::class == Int::class -> 0
                    String::class == String::class -> null
                    String::class == Boolean::class -> null
                    String::class == Long::class -> null
                    String::class == Double::class -> 0.0
                    String::class == JSONObject::class -> JSONObject()
                    String::class == JSONArray::class -> JSONArray()
                    else -> json["reg"]
                }
            } as String
        }
        // The result of apply is discarded; the instance it modified is the one returned, with
        // every field holding either the parsed value or an Int fallback of 0.
        return instance
    }
}
