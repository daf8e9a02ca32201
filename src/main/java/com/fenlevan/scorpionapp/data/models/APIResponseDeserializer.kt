/*
 * Builds an APIResponse from a JSON reply, reading status, description, error and auth with
 * fallbacks for missing or malformed keys, and keeps the raw JSON as data.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

class APIResponseDeserializer : BaseDeserializer<APIResponse>() {

    override fun read(json: JSONObject): APIResponse {

        var r = APIResponse()

        // A missing or non-integer status becomes 0 instead of failing.
        r.statusCode = try {
            json.getInt("status")
        } catch (e: Exception) {
            0
        }

        // A literal "null" string is treated as empty
        r.statusDesc = try {
            json.getString("status_desc").let { if (it == "null") "" else it }
        } catch (e: Exception) {
            null
        }

        // Errors may come as an array or a wrapped object; only the first entry is kept, and an
        // "error" key read later replaces it.
        if (json.has("errors")) {
            val errors = try {
                when (val obj = json.get("errors")) {
                    is JSONArray -> obj
                    is JSONObject -> obj.unwrapArray()
                    else -> JSONArray()
                }
            } catch (e: Exception) {
                JSONArray()
            }
            if (errors.length() > 0)
                r.error = errors.getString(0)
        }

        if (json.has("error"))
            r.error = (try {
                json.getString("error").let { if (it == "null") "" else it }
            } catch (e: Exception) {
                null
            })!!

        // A malformed auth value is read as an empty object.
        if (json.has("auth")) {
            val authDeserializer = AuthDeserializer()
            val auth = try {
                json.getJSONObject("auth").unwrapObject()
            } catch (e: Exception) {
                JSONObject()
            }
            r.auth = authDeserializer.read(auth)
        }

        // The whole input object is kept so callers can read fields not mapped above.
        r.data = json

        return r
    }

    // Serialization of responses is not supported
    override fun write(value: APIResponse): JSONObject? {
        return null
    }
}
