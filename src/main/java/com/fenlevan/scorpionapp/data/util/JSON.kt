/*
 * Helpers that build org.json objects and arrays and read typed values out of them, substituting
 * defaults for most missing or mistyped fields. The builders copy pairs or list items in, printing
 * and skipping any entry that put rejects. valueOf picks a getter from its reified type and falls
 * back to a default on failure. Its object and array branches pass through unwrapObject and
 * unwrapArray, which descend through nested "data" keys. toListOfStrings and toList turn a
 * JSONArray into a Kotlin list.
 */
package com.fenlevan.scorpionapp.data.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Malformed text makes the JSONObject constructor throw, and this overload passes that exception
 * to the caller.
 */
fun jsonOf(string: String): JSONObject = JSONObject(string)

/**
 * Pairs are put in order, so a repeated key keeps the value of its last pair.
 */
fun <V> jsonOf(vararg pairs: Pair<String?, V>) = JSONObject().apply {
    pairs.map {
        try {
            // put rejects a null key by throwing, so that pair is printed and left out rather than
            // aborting the whole build.
            put(it.first, it.second)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun <T> jsonOf(list: List<T>) = JSONArray().apply {
    list.map {
        try {
            // A failing element is printed and skipped, so the array can end up shorter than the
            // list.
            put(it)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * The reified T is compared against each supported class to choose the getter, and the result is
 * cast back to T?.
 */
inline fun <reified T> JSONObject.valueOf(name: String): T? {
    return try {
        when (T::class) {
            Int::class -> {
                getInt(name)
            }

            String::class -> {
                // A JSON null read through getString arrives as the text "null", so a field such
                // as {"name": null} yields "" rather than null.
                val text = getString(name)
                if (text == "null") {
                    ""
                } else {
                    text
                }
            }

            Boolean::class -> {
                getBoolean(name)
            }

            Long::class -> {
                getLong(name)
            }

            Double::class -> {
                getDouble(name)
            }

            JSONObject::class -> {
                // A nested object goes through unwrapObject, so {"a":{"data":{"id":1}}} read as
                // JSONObject under "a" gives {"id":1}.
                getJSONObject(name).unwrapObject()
            }

            JSONArray::class -> {
                // An object here is treated as a wrapper whose "data" holds the array; any other
                // value yields an empty array.
                when (val o = get(name)) {
                    is JSONArray -> o
                    is JSONObject -> o.unwrapArray()

                    else -> {
                        JSONArray()
                    }
                }
            }

            else -> {
                get(name)
            }
        }
    } catch (e: Exception) {
        // A missing key or a wrong type lands here: Int gives 0, Double 0.0, and String, Boolean
        // and Long give null. Objects and arrays fall back to empty ones.
        when (T::class) {
            Int::class -> 0
            String::class -> null
            JSONObject::class -> JSONObject()
            Boolean::class -> null
            Long::class -> null
            JSONArray::class -> JSONArray()
            Double::class -> 0.0

            else -> {
                get(name)
            }
        }
    } as T?
}

/**
 * Unwraps a JSONObject replacing it with the related data object
 */
fun JSONObject.unwrapObject(): JSONObject {
    // Only a "data" key is unwrapped; an object without one is returned as it is.
    return if (has("data")) {
        try {
            // The matched class is fixed, so only the JSONObject branch runs:
            // {"data":{"data":{"x":1}}} recurses twice and returns {"x":1}.
            when (JSONObject::class) {
                Int::class -> {
                    getInt("data")
                }

                String::class -> {
                    val text = getString("data")
                    if (text == "null") {
                        ""
                    } else {
                        text
                    }
                }

                Boolean::class -> {
                    getBoolean("data")
                }

                Long::class -> {
                    getLong("data")
                }

                Double::class -> {
                    getDouble("data")
                }

                JSONObject::class -> {
                    getJSONObject("data").unwrapObject()
                }

                JSONArray::class -> {
                    when (val o = get("data")) {
                        is JSONArray -> o
                        is JSONObject -> o.unwrapArray()

                        else -> {
                            JSONArray()
                        }
                    }
                }

                else -> {
                    get("data")
                }
            }
        } catch (e: Exception) {
            // If "data" holds something other than an object, getJSONObject throws and an empty
            // object is returned.
            when (JSONObject::class) {
                Int::class -> 0
                String::class -> null
                JSONObject::class -> JSONObject()
                Boolean::class -> null
                Long::class -> null
                JSONArray::class -> JSONArray()
                Double::class -> 0.0

                else -> {
                    get("data")
                }
            }
        } as JSONObject
    } else {
        this
    }
}

/**
 * Unwraps a JSONObject replacing it with the related data array
 */
fun JSONObject.unwrapArray(): JSONArray {
    return if (has("data")) {
        try {
            // Only the JSONArray branch runs: an array under "data" is returned, an object under
            // "data" is unwrapped again, and other values give [].
            when (JSONArray::class) {
                Int::class -> {
                    getInt("data")
                }

                String::class -> {
                    val text = getString("data")
                    if (text == "null") {
                        ""
                    } else {
                        text
                    }
                }

                Boolean::class -> {
                    getBoolean("data")
                }

                Long::class -> {
                    getLong("data")
                }

                Double::class -> {
                    getDouble("data")
                }

                JSONObject::class -> {
                    getJSONObject("data").unwrapObject()
                }

                JSONArray::class -> {
                    when (val o = get("data")) {
                        is JSONArray -> o
                        is JSONObject -> o.unwrapArray()

                        else -> {
                            JSONArray()
                        }
                    }
                }

                else -> {
                    get("data")
                }
            }
        } catch (e: Exception) {
            when (JSONArray::class) {
                Int::class -> 0
                String::class -> null
                JSONObject::class -> JSONObject()
                Boolean::class -> null
                Long::class -> null
                JSONArray::class -> JSONArray()
                Double::class -> 0.0

                else -> {
                    get("data")
                }
            }
        } as JSONArray
    } else {
        // An object without "data" yields an empty array rather than null.
        JSONArray()
    }
}

/**
 * The result is null when the key is absent, and an empty list when its value is neither an array
 * nor a wrapping object.
 */
fun JSONObject.toListOfStrings(name: String) = if (has(name)) {
    try {
        when (JSONArray::class) {
            Int::class -> {
                getInt(name)
            }

            String::class -> {
                val text = getString(name)
                if (text == "null") {
                    ""
                } else {
                    text
                }
            }

            Boolean::class -> {
                getBoolean(name)
            }

            Long::class -> {
                getLong(name)
            }

            Double::class -> {
                getDouble(name)
            }

            JSONObject::class -> {
                getJSONObject(name).unwrapObject()
            }

            JSONArray::class -> {
                when (val o = get(name)) {
                    is JSONArray -> o
                    is JSONObject -> o.unwrapArray()

                    else -> {
                        JSONArray()
                    }
                }
            }

            else -> {
                get(name)
            }
        }
    } catch (e: Exception) {
        when (JSONArray::class) {
            Int::class -> 0
            String::class -> null
            JSONObject::class -> JSONObject()
            Boolean::class -> null
            Long::class -> null
            JSONArray::class -> JSONArray()
            Double::class -> 0.0

            else -> {
                get(name)
            }
        }
    }
        ?.let { it as JSONArray }
        ?.let { (0 until it.length()).map { index -> it.getString(index) } }
} else {
    null
}

/**
 * The cast to T is unchecked under erasure, so a mismatched element only fails where the caller
 * uses it.
 */
fun <T> JSONArray.toList(): List<T> {
    val list = ArrayList<T>()
    for (i in 0 until this.length()) {
        // A JSON null element is stored as JSONObject.NULL, not as a Kotlin null.
        list.add(this[i] as T)
    }
    return list
}

/** The same as [JSONObject.unwrapObject], called as unwrapObject(json). */
@JvmName("unwrapObjectOf")
fun unwrapObject(json: JSONObject) = json.unwrapObject()

/** The same as [JSONObject.unwrapArray], called as unwrapArray(json). */
@JvmName("unwrapArrayOf")
fun unwrapArray(json: JSONObject) = json.unwrapArray()
