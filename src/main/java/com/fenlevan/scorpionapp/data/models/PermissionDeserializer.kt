/*
 * Builds a Permission from a JSONObject by reading the keys "id", "name", "description", "group"
 * and "type" in turn. Each key is read in its own try block, so a missing or unreadable key only
 * sets that one field to a default and never aborts the whole read. The five values are then
 * passed positionally to the Permission constructor. Conversion works in one direction only,
 * because write yields no JSON.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

class PermissionDeserializer : BaseDeserializer<Permission>() {
    /**
     * Returns null for every Permission, so callers relying on write get nothing to send or store.
     */
    override fun write(value: Permission): JSONObject? {
      return null;
    }

    // Each field is read according to its declared type; a failed read falls back to that type's default.
    override fun read(json: JSONObject): Permission {
      val id: Int = try {
        // The when subject is the fixed class literal Int::class, so the Int::class branch is the
        // one taken and id comes from getInt("id").
        when (Int::class) {
          Int::class -> json.getInt("id")
          String::class -> run { val v = json.getString("id"); if (v == "null") "" else v } as Int
          Boolean::class -> json.getBoolean("id") as Int
          Long::class -> json.getLong("id") as Int
          Double::class -> json.getDouble("id") as Int
            JSONObject::class -> unwrapObject(json.getJSONObject("id")) as Int
            JSONArray::class -> {
              val value = json.get("id");
              when(value){
                is JSONArray -> value as Int
                is JSONObject -> unwrapArray(value) as Int
                else -> JSONArray() as Int
              }
            }
          else -> json.get("id") as Int
        }
      } catch (_: Exception) {
        // Any exception from the read above, such as an absent "id" key or a value getInt cannot
        // turn into an int, makes id 0. So 0 cannot be told apart from a real id of 0.
        when (Int::class) {
          Int::class -> 0
          String::class, Boolean::class, Long::class -> null as Int
          Double::class -> 0.0 as Int
          JSONObject::class -> JSONObject() as Int
          JSONArray::class -> JSONArray() as Int
          else -> json.get("id") as Int
        }
      }

      val name: String = try {
        // With String::class as the subject, name is read through the getString branch.
        when (String::class) {
          Int::class -> json.getInt("name") as String
          // A value that reads as the text "null" is stored as "" instead, so {"name":"null"}
          // yields an empty name rather than the four-letter word.
          String::class -> run { val v = json.getString("name"); if (v == "null") "" else v } as String
          Boolean::class -> json.getBoolean("name") as String
          Long::class -> json.getLong("name") as String
          Double::class -> json.getDouble("name") as String
            JSONObject::class -> unwrapObject(json.getJSONObject("name")) as String
            JSONArray::class -> {
              val value = json.get("name");
              when(value){
                is JSONArray -> value as String
                is JSONObject -> unwrapArray(value) as String
                else -> JSONArray() as String
              }
            }
          else -> json.get("name") as String
        }
      } catch (_: Exception) {
        // A missing or unreadable "name" gives "", the same result as the "null" text case above.
        // Callers therefore see one empty value for absent, null-like and genuinely empty names.
        when (String::class) {
          Int::class -> 0 as String
          String::class -> ""
          Boolean::class, Long::class -> null as String
          Double::class -> 0.0 as String
          JSONObject::class -> JSONObject() as String
          JSONArray::class -> JSONArray() as String
          else -> json.get("name") as String
        }
      }

      val description: String = try {
        // Same read as name, applied to the "description" key, including the "null"-to-"" rule.
        when (String::class) {
          Int::class -> json.getInt("description") as String
          String::class -> run { val v = json.getString("description"); if (v == "null") "" else v } as String
          Boolean::class -> json.getBoolean("description") as String
          Long::class -> json.getLong("description") as String
          Double::class -> json.getDouble("description") as String
            JSONObject::class -> unwrapObject(json.getJSONObject("description")) as String
            JSONArray::class -> {
              val value = json.get("description");
              when(value){
                is JSONArray -> value as String
                is JSONObject -> unwrapArray(value) as String
                else -> JSONArray() as String
              }
            }
          else -> json.get("description") as String
        }
      } catch (_: Exception) {
        // Missing or unreadable description becomes "".
        when (String::class) {
          Int::class -> 0 as String
          String::class -> ""
          Boolean::class, Long::class -> null as String
          Double::class -> 0.0 as String
          JSONObject::class -> JSONObject() as String
          JSONArray::class -> JSONArray() as String
          else -> json.get("description") as String
        }
      }

      val group: String = try {
        // Same read as name, applied to the "group" key.
        when (String::class) {
          Int::class -> json.getInt("group") as String
          String::class -> run { val v = json.getString("group"); if (v == "null") "" else v } as String
          Boolean::class -> json.getBoolean("group") as String
          Long::class -> json.getLong("group") as String
          Double::class -> json.getDouble("group") as String
            JSONObject::class -> unwrapObject(json.getJSONObject("group")) as String
            JSONArray::class -> {
              val value = json.get("group");
              when(value){
                is JSONArray -> value as String
                is JSONObject -> unwrapArray(value) as String
                else -> JSONArray() as String
              }
            }
          else -> json.get("group") as String
        }
      } catch (_: Exception) {
        // Missing or unreadable group becomes "".
        when (String::class) {
          Int::class -> 0 as String
          String::class -> ""
          Boolean::class, Long::class -> null as String
          Double::class -> 0.0 as String
          JSONObject::class -> JSONObject() as String
          JSONArray::class -> JSONArray() as String
          else -> json.get("group") as String
        }
      }

      val type: String = try {
        // Same read as name, applied to the "type" key.
        when (String::class) {
          Int::class -> json.getInt("type") as String
          String::class -> run { val v = json.getString("type"); if (v == "null") "" else v } as String
          Boolean::class -> json.getBoolean("type") as String
          Long::class -> json.getLong("type") as String
          Double::class -> json.getDouble("type") as String
            JSONObject::class -> unwrapObject(json.getJSONObject("type")) as String
            JSONArray::class -> {
              val value = json.get("type");
              when(value){
                is JSONArray -> value as String
                is JSONObject -> unwrapArray(value) as String
                else -> JSONArray() as String
              }
            }
          else -> json.get("type") as String
        }
      } catch (_: Exception) {
        // Missing or unreadable type becomes "".
        when (String::class) {
          Int::class -> 0 as String
          String::class -> ""
          Boolean::class, Long::class -> null as String
          Double::class -> 0.0 as String
          JSONObject::class -> JSONObject() as String
          JSONArray::class -> JSONArray() as String
          else -> json.get("type") as String
        }
      }

      // Arguments are positional and must follow the constructor order id, name, description,
      // group, type. Swapping two of the four String values would still compile but put the data
      // in the wrong fields.
      return Permission(id, name, description, group, type)
    }
}
