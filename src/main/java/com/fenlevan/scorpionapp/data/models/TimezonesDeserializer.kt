/*
 * Builds a Timezones object from a JSON object by reading each key's value as a string and storing
 * it under the same key in the item's timezones map. The map starts as a copy of whatever the new
 * Timezones already holds, and keys are visited in the JSON object's iterator order. The finished
 * map is assigned back to the item. The write direction produces no JSON and returns null.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject
import kotlin.reflect.KClass

class TimezonesDeserializer : BaseDeserializer<Timezones>() {
    override fun read(json: JSONObject): Timezones {
        val item = Timezones()
        // A mutable copy is filled and then assigned back to the item at the end, so entries are
        // added without changing the original map in place.
        var values = item.timezones.toMutableMap()
        val keys = json.keys()
        while (keys.hasNext()){
            val itemKey = keys.next()
            // Every timezone value is read as a string
            val valueType: KClass<*> = String::class
            val itemVal: String? = try {
                when(valueType){
                    Int::class -> json.getInt(itemKey) as String
                    String::class -> {
                        val stringVal = json.getString(itemKey)
                        // A JSON null is returned by getString as the text "null", which is stored
                        // as an empty string instead; for example {"x": null} maps x to "".
                        if (stringVal != "null") stringVal else ""
                    }
                    Boolean::class -> json.getBoolean(itemKey) as String
                    Long::class -> json.getLong(itemKey) as String
                    Double::class -> json.getDouble(itemKey) as String
                    JSONObject::class -> (json.getJSONObject(itemKey).unwrapObject()) as String
                    JSONArray::class -> {
                        when (val jsonArr = json.get(itemKey)) {
                            is JSONArray -> jsonArr as String
                            is JSONObject -> jsonArr.unwrapArray() as String
                            else -> JSONArray() as String
                        }
                    }
                    else -> json.get(itemKey) as String
                }
            }catch (e: Exception){
                // If reading a value throws, a default is chosen by type; for a string value that
                // default is null.
                when(valueType){
                    Int::class -> 0 as String
                    String::class, Boolean::class, Long::class -> null
                    Double::class -> 0.0 as String
                    JSONObject::class -> JSONObject() as String
                    JSONArray::class -> JSONArray() as String
                    else -> json.get(itemKey) as String
                }
            }
            // A key that already exists in the copied map has its value replaced by the one from
            // the JSON.
            values[itemKey] = itemVal!!
        }
        item.timezones = values
        return item

    }
    override fun write(value: Timezones): JSONObject? {
        // No JSON is built here, so callers of write always get null.
        return null
    }
}
