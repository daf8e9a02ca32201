package com.fenlevan.scorpionapp.data.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts a model type to and from org.json objects, one object per instance.
 */
abstract class BaseDeserializer<T> {
    @Throws(JSONException::class)
    abstract fun read(json: JSONObject): T

    abstract fun write(value: T): JSONObject?

    /**
     * Reads every element of [json]; an element that fails, including by a null result, is left
     * out and the others are kept.
     */
    fun readArray(json: JSONArray): List<T> = mutableListOf<T>().also { outList ->
        (0 until json.length()).forEach { i ->
            try {
                outList.add(read(json.getJSONObject(i))!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun writeArray(list: List<T>): JSONArray? {
        val json = JSONArray()
        try {
            // A failure stops the loop, so the array returned holds only the elements put before
            // it.
            list.map { json.put(write(it)) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }
}
