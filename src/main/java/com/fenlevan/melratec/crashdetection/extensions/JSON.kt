/*
 * Builds org.json objects and arrays from Kotlin values and reads typed fields back, with fallback
 * values when a read fails. valueOf picks its getter from the reified type, and its JSONObject and
 * JSONArray cases hand off to unwrapObject and unwrapArray, which peel nested "data" wrappers.
 */
package com.fenlevan.melratec.crashdetection.extensions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Throws JSONException when the text is not a JSON object.
 */
fun jsonOf(string: String): JSONObject = JSONObject(string)

/**
 * Entries are put in order, so a repeated key keeps its last value: jsonOf("a" to 1, "a" to 2)
 * gives {"a":2}. An entry that put rejects is logged and skipped.
 */
fun <V> jsonOf(vararg entries: Pair<String, V>): JSONObject {
    val json = JSONObject()

    for(entry: Pair<String, V> in entries) {
        try {
            json.put(entry.first, entry.second)
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    return json
}

/**
 * Elements keep list order; any element that put rejects is logged and left out.
 */
fun <T> jsonOf(list: List<T>): JSONArray {
    val json = JSONArray()

    for(value: T in list) {
        try {
            json.put(value)
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    return json
}

/**
 * Must be inline with a reified type so the when can branch on T at runtime.
 */
inline fun <reified T: Any> JSONObject.valueOf(name: String): T {
    var result: Any? = null
    try {
        when (T::class) {
            Int::class -> result = getInt(name)
            String::class -> {
                result = getString(name)
                // The text "null" is turned into an empty string.
                if (result == "null") result = ""
            }
            Boolean::class -> result = getBoolean(name)
            Long::class -> result = getLong(name)
            Double::class -> result = getDouble(name)
            JSONObject::class -> result = getJSONObject(name).unwrapObject()
            // The return inside this inline run exits valueOf itself: an array is returned as is,
            // an object goes through unwrapArray, anything else gives an empty array; e.g.
            // {"items":{"data":[1,2]}} read as JSONArray gives [1,2].
            JSONArray::class -> result = run {
                val obj = get(name)
                return when(obj) {
                    is JSONArray -> obj
                    is JSONObject -> obj.unwrapArray()
                    else -> JSONArray()
                } as T
            }
            else -> result = get(name)
        }
    }
    catch(e: Exception) {
        // A missing or mistyped field gives 0 for Int, 0.0 for Double, and an empty object or
        // array for those types; String, Boolean and Long get null.
        result = when(T::class) {
            Int::class -> 0
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0
            JSONObject::class -> JSONObject()
            JSONArray::class -> JSONArray()
            else -> get(name)
        }
    }

    return result as T
}

/**
 * Follows "data" keys down: {"data":{"data":{"a":1}}} gives {"a":1}, and an object without "data"
 * comes back unchanged.
 */
fun JSONObject.unwrapObject(): JSONObject {
    val entity = if(has("data")) run {
        var result: Any? = null
        try {
            when (JSONObject::class) {
                Int::class -> result = getInt("data")
                String::class -> {
                    result = getString("data")
                    if (result == "null") result = ""
                }
                Boolean::class -> result = getBoolean("data")
                Long::class -> result = getLong("data")
                Double::class -> result = getDouble("data")
                // A "data" value that is not an object makes getJSONObject throw, and the catch
                // then yields an empty object.
                JSONObject::class -> result = getJSONObject("data").unwrapObject()
                JSONArray::class -> result = run {
                    val obj = get("data")
                    return when(obj) {
                        is JSONArray -> obj
                        is JSONObject -> obj.unwrapArray()
                        else -> JSONArray()
                    } as JSONObject
                }
                else -> result = get("data")
            }
        }
        catch(e: Exception) {
            result = when(JSONObject::class) {
                Int::class -> 0
                String::class -> null
                Boolean::class -> null
                Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> get("data")
            }
        }

        // This return leaves unwrapObject from inside the inline run, so the final return only
        // serves the case without "data".
        return result as JSONObject
    }
    else this

    return entity
}

/**
 * Unlike unwrapObject, an object without "data" yields an empty array; {"data":{"data":[3]}} gives
 * [3], and a "data" that is neither array nor object also gives an empty array.
 */
fun JSONObject.unwrapArray(): JSONArray {
    val entity = if(has("data")) run {
        var result: Any? = null
        try {
            when (JSONArray::class) {
                Int::class -> result = getInt("data")
                String::class -> {
                    result = getString("data")
                    if (result == "null") result = ""
                }
                Boolean::class -> result = getBoolean("data")
                Long::class -> result = getLong("data")
                Double::class -> result = getDouble("data")
                JSONObject::class -> result = getJSONObject("data").unwrapObject()
                JSONArray::class -> result = run {
                    val obj = get("data")
                    return when(obj) {
                        is JSONArray -> obj
                        is JSONObject -> obj.unwrapArray()
                        else -> JSONArray()
                    }
                }
                else -> result = get("data")
            }
        }
        catch(e: Exception) {
            result = when(JSONArray::class) {
                Int::class -> 0
                String::class -> null
                Boolean::class -> null
                Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> get("data")
            }
        }

        return result as JSONArray
    }
    else JSONArray()

    return entity
}
