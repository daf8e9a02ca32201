/*
 * Builds an Address from a JSON object by copying its "formatted" value into the address field. A
 * stored text of "null" becomes an empty string, and any failure while reading becomes null, so
 * read never throws for this key. Writing gives no JSON.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddressDeserializer : BaseDeserializer<Address>() {
    @Throws(JSONException::class)
    override fun read(json: JSONObject): Address {
        val address = Address()
        address.address = try {
            if (String::class == Int::class) {
                json.getInt("formatted")
            } else if (String::class == String::class) {
                // The compared class is String, so this is the branch taken; getString throws
                // JSONException when "formatted" is absent, which sends control to the catch
                // below.
                val string = json.getString("formatted")
                // For example, {"formatted":"null"} gives address "", while {"formatted":"1 Main
                // St"} is kept as is.
                if (string == "null") "" else string
            } else if (String::class == Boolean::class) {
                json.getBoolean("formatted")
            } else if (String::class == Long::class) {
                json.getLong("formatted")
            } else if (String::class == Double::class) {
                json.getDouble("formatted")
            } else if (String::class == JSONObject::class) {
                json.getJSONObject("formatted").unwrapObject()
            } else if (String::class == JSONArray::class) {
                when (val temp = json["formatted"]) {
                    is JSONArray -> temp
                    is JSONObject -> temp.unwrapArray()
                    else -> JSONArray()
                }
            } else {
                json["formatted"]
            }
        } catch (t: Exception) {
            // The String check in this chain picks null, so a missing or unreadable key leaves
            // address null instead of failing the whole read.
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
                json["formatted"]
            }
        } as String?
        return address
    }

    /**
     * No JSON is produced for an Address; every call returns null.
     */
    override fun write(value: Address): JSONObject? {
        return null
    }
}
