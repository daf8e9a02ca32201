/*
 * Builds a Config from JSON by passing the access rights to PermissionDeserializer and reading the
 * minimum app version, with each field read on its own so one bad field cannot fail the whole
 * parse.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import org.json.JSONArray
import org.json.JSONObject

class ConfigDeserializer : BaseDeserializer<Config>() {
    override fun read(json: JSONObject): Config {
        val accessRights = PermissionDeserializer()
            .readArray(try {
                // The access_rights value may be an array or an object that unwrapArray converts;
                // any other type, or a missing key (which makes get throw), yields an empty list.
                when (val ja = json["access_rights"]) {
                    is JSONArray -> ja
                    is JSONObject -> unwrapArray(ja)
                    else -> JSONArray()
                }
            } catch (e: Exception) {
                JSONArray()
            })

        return Config(
            accessRights = accessRights,
            minAppVersion = try {
                json.getDouble("min_app_version")
            } catch (e: Exception) {
                0.0
            }
        )
    }

    override fun write(value: Config): JSONObject? {
        return null
    }
}
