/*
 * Builds org.json objects and arrays from a string, from key/value pairs or from a list, and reads
 * typed values out of a JSONObject, returning defaults instead of throwing where it can.
 * Nested-object and array lookups, and the two unwrap extensions, descend through a "data" key and
 * pass nested objects to the data-layer unwrap functions imported under aliases.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import com.fenlevan.scorpionapp.data.util.unwrapArray as unwrapArrayFromData
import com.fenlevan.scorpionapp.data.util.unwrapObject as unwrapObjectFromData
import org.json.JSONArray
import org.json.JSONObject

fun jsonOf(string: String): JSONObject = JSONObject(string)

/**
 * A pair whose put throws is printed and skipped, so the remaining pairs are still added.
 */
fun <V> jsonOf(vararg pairs: Pair<String, V>): JSONObject  = JSONObject().apply {
    pairs.forEach {
       try {
           put (it.first, it.second)
       }catch (e: Exception){
           e.printStackTrace()
       }
    }
}

fun <T> jsonOf(list: List<T>): JSONArray  = JSONArray().apply {
    list.forEach { item ->
        try {
            put (item)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}

/**
 * The reified type picks the getter; any type not listed falls through to a raw get plus a cast.
 */
inline fun <reified T> JSONObject.valueOf(name: String): T {
    try {
        return when(T::class){
            Int::class -> getInt(name) as T
            // The literal text "null" comes back as an empty string.
            String::class -> getString(name)
                .let { str -> if (str == "null") "" else str } as T
            Boolean::class -> getBoolean(name) as T
            Long::class -> getLong(name) as T
            Double::class -> getDouble(name) as T
            JSONObject::class -> getJSONObject(name).unwrapObjectFromData() as T
            JSONArray::class -> {
                // An object found where an array is expected goes through the data-layer unwrap;
                // any other value gives an empty array.
                when (val result = get(name)) {
                    is JSONArray -> result
                    is JSONObject -> result.unwrapArrayFromData()
                    else -> JSONArray()
                } as T
            }
            else -> get(name) as T
        }
    }catch (e: Exception){
        // On failure Int yields 0, Double 0.0, and the JSON types an empty instance.
        return when(T::class){
            Int::class -> 0 as T
            String::class -> null as T
            Boolean::class -> null as T
            Long::class -> null as T
            Double::class -> 0.0 as T
            JSONObject::class -> JSONObject() as T
            JSONArray::class -> JSONArray() as T
            else -> get(name) as T
        }
    }
}

/**
 * Without a "data" key the receiver itself is returned; any failure while descending yields an
 * empty object.
 */
fun JSONObject.unwrapObject(): JSONObject {
    return if (has("data")) {
        try {
            this
                .getJSONObject("data")
                .unwrapObjectFromData()
        } catch (e: Exception) { JSONObject() }
    } else {
        this
    }
}

/**
 * Unlike unwrapObject, a missing "data" key gives an empty array rather than the receiver.
 */
fun JSONObject.unwrapArray(): JSONArray {
    return if (has("data")) {
        try {
            when (val result = get("data")) {
                is JSONArray -> result
                is JSONObject -> result.unwrapArrayFromData()
                else -> JSONArray()
            }
        } catch (e: Exception) { JSONArray() }
    } else {
        JSONArray()
    }
}
