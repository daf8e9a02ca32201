/*
 * Turns a JSON object into an Auth by reading its "token" value into the token field. A literal
 * "null" text is stored as an empty string, and a missing or unreadable key leaves token null, so
 * read never throws for this key. Writing an Auth back to JSON is not done.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AuthDeserializer : BaseDeserializer<Auth>() {
    @Throws(JSONException::class)
    override fun read(json: JSONObject): Auth {
        val auth = Auth()
        auth.token = try {
            if (String::class == Int::class) {
                json.getInt("token")
            } else if (String::class == String::class) {
                // Because the compared class is String, getString is used here; it throws
                // JSONException if "token" is missing, which is handled by the catch.
                val string = json.getString("token")
                // For example, {"token":"null"} gives token "", while {"token":"abc"} keeps "abc".
                if (string == "null") "" else string
            } else if (String::class == Boolean::class) {
                json.getBoolean("token")
            } else if (String::class == Long::class) {
                json.getLong("token")
            } else if (String::class == Double::class) {
                json.getDouble("token")
            } else if (String::class == JSONObject::class) {
                json.getJSONObject("token").unwrapObject()
            } else if (String::class == JSONArray::class) {
                when (val temp = json["token"]) {
                    is JSONArray -> temp
                    is JSONObject -> temp.unwrapArray()
                    else -> JSONArray()
                }
            } else {
                json["token"]
            }
        } catch (t: Exception) {
            // For the String case this chain yields null, so any exception while reading "token"
            // leaves token null.
            if (String::class == Int::class) {
                0
            } else if (String::class == String::class || String::class == Boolean::class || String::class == Long::class) null
            else if (String::class == Double::class) {
                0.0
            } else if (String::class == JSONObject::class) {
                JSONObject()
            } else if (String::class == JSONArray::class) {
                JSONArray()
            } else {
                json["token"]
            }
        } as String?
        return auth
    }

    /**
     * Returns null for every Auth.
     */
    override fun write(value: Auth): JSONObject? {
        return null
    }
}
