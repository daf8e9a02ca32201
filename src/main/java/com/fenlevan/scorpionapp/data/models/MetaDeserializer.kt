/*
 * Turns a pagination metadata JSON object into a Meta model with four integer counters: total
 * items, item count, total pages and current page. Each counter is read by the same try/catch
 * block, which calls JSONObject.getInt and falls back to 0 when the key is absent or its value
 * can't be read as an int. Three of the counters look for a primary key first. Only when that key
 * is absent do they read an alternate key, so one reader accepts two key naming schemes. The
 * reverse direction is not implemented here: write returns null for any input.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Plugs into BaseDeserializer as the Meta-specific reader; within this class, read is the only
 * method that parses anything.
 */
class MetaDeserializer : BaseDeserializer<Meta>() {
    /**
     * A bad value in one field zeroes only that field, because each read has its own try/catch;
     * parsing then goes on to the next field.
     */
    override fun read(json: JSONObject): Meta {
        // A fresh Meta is filled field by field, so any field not assigned below keeps whatever
        // default Meta itself declares.
        val model = Meta()
        // total_items has no alternate key: if it is missing, getInt throws and the catch yields
        // 0.
        model.totalItems = try {
            // The when is matched against the constant Int::class, so the Int::class branch is the
            // one selected and the value comes from getInt.
            when (Int::class) {
                // getInt also accepts a numeric string or a double: "57" gives 57 and 3.9 gives 3
                // by truncation, while a non-numeric string or a JSON null throws and lands in the
                // catch.
                Int::class -> json.getInt("total_items")
                String::class -> json.getString("total_items").let { if (it == "null") "" else it } as Int?
                Boolean::class -> json.getBoolean("total_items") as Int?
                Long::class -> json.getLong("total_items") as Int?
                Double::class -> json.getDouble("total_items") as Int?
                JSONObject::class -> unwrapObject(json.getJSONObject("total_items")) as Int?
                JSONArray::class -> (json.get("total_items")).let {
                    when (it) {
                        is JSONArray -> it
                        is JSONObject -> unwrapArray(it) as Int?
                        else -> JSONArray()
                    }
                } as Int?
                else -> json.get("total_items") as Int?
            } ?: 0
        } catch (e: Exception) {
            (when (Int::class) {
                // In the catch, Int::class again selects this branch, so the fallback is 0; the
                // trailing ?: 0 keeps the assigned value non-null.
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json.get("total_items")
            }) as Int?
            ?: 0
        }










        // item_count takes precedence over limit. has() is true even when the key maps to JSON
        // null, so {"item_count": null, "limit": 20} yields 0, not 20.
        if (json.has("item_count")) {
            // Both arms of this if assign itemCount, so it is always set by this method, either
            // from one of the two keys or as 0.
            model.itemCount = try {
                when (Int::class) {
                    Int::class -> json.getInt("item_count")
                    String::class -> json.getString("item_count").let { if (it == "null") "" else it } as Int?
                    Boolean::class -> json.getBoolean("item_count") as Int?
                    Long::class -> json.getLong("item_count") as Int?
                    Double::class -> json.getDouble("item_count") as Int?
                    JSONObject::class -> unwrapObject(json.getJSONObject("item_count")) as Int?
                    JSONArray::class -> (json.get("item_count")).let {
                        when (it) {
                            is JSONArray -> it
                            is JSONObject -> unwrapArray(it) as Int?
                            else -> JSONArray()
                        }
                    } as Int?
                    else -> json.get("item_count") as Int?
                } ?: 0
            } catch (e: Exception) {
                (when (Int::class) {
                    Int::class -> 0
                    String::class, Boolean::class, Long::class -> null
                    Double::class -> 0.0
                    JSONObject::class -> JSONObject()
                    JSONArray::class -> JSONArray()
                    else -> json.get("item_count")
                }) as Int?
                ?: 0
            }



        } else {
            // Only reached when item_count is absent; the value under limit becomes the item
            // count, e.g. {"limit": 20} gives itemCount 20, and a missing limit gives 0.
            model.itemCount = try {
                when (Int::class) {
                    Int::class -> json.getInt("limit")
                    String::class -> json.getString("limit").let { if (it == "null") "" else it } as Int?
                    Boolean::class -> json.getBoolean("limit") as Int?
                    Long::class -> json.getLong("limit") as Int?
                    Double::class -> json.getDouble("limit") as Int?
                    JSONObject::class -> unwrapObject(json.getJSONObject("limit")) as Int?
                    JSONArray::class -> (json.get("limit")).let {
                        when (it) {
                            is JSONArray -> it
                            is JSONObject -> unwrapArray(it) as Int?
                            else -> JSONArray()
                        }
                    } as Int?
                    else -> json.get("limit") as Int?
                } ?: 0
            } catch (e: Exception) {
                (when (Int::class) {
                    Int::class -> 0
                    String::class, Boolean::class, Long::class -> null
                    Double::class -> 0.0
                    JSONObject::class -> JSONObject()
                    JSONArray::class -> JSONArray()
                    else -> json.get("limit")
                }) as Int?
                ?: 0
            }





















        }
        // Same precedence rule as above: total_pages wins whenever the key exists, even if its
        // value is unreadable, and total is consulted only when it doesn't exist.
        if (json.has("total_pages")) {
            model.totalPages = try {
                when (Int::class) {
                    Int::class -> json.getInt("total_pages")
                    String::class -> json.getString("total_pages").let { if (it == "null") "" else it } as Int?
                    Boolean::class -> json.getBoolean("total_pages") as Int?
                    Long::class -> json.getLong("total_pages") as Int?
                    Double::class -> json.getDouble("total_pages") as Int?
                    JSONObject::class -> unwrapObject(json.getJSONObject("total_pages")) as Int?
                    JSONArray::class -> (json.get("total_pages")).let {
                        when (it) {
                            is JSONArray -> it
                            is JSONObject -> unwrapArray(it) as Int?
                            else -> JSONArray()
                        }
                    } as Int?
                    else -> json.get("total_pages") as Int?
                } ?: 0
            } catch (e: Exception) {
                (when (Int::class) {
                    Int::class -> 0
                    String::class, Boolean::class, Long::class -> null
                    Double::class -> 0.0
                    JSONObject::class -> JSONObject()
                    JSONArray::class -> JSONArray()
                    else -> json.get("total_pages")
                }) as Int?
                ?: 0
            }



        } else {
            // For example, {"total": 3} with no total_pages gives totalPages 3; if total is
            // missing as well, the catch gives 0.
            model.totalPages = try {
                when (Int::class) {
                    Int::class -> json.getInt("total")
                    String::class -> json.getString("total").let { if (it == "null") "" else it } as Int?
                    Boolean::class -> json.getBoolean("total") as Int?
                    Long::class -> json.getLong("total") as Int?
                    Double::class -> json.getDouble("total") as Int?
                    JSONObject::class -> unwrapObject(json.getJSONObject("total")) as Int?
                    JSONArray::class -> (json.get("total")).let {
                        when (it) {
                            is JSONArray -> it
                            is JSONObject -> unwrapArray(it) as Int?
                            else -> JSONArray()
                        }
                    } as Int?
                    else -> json.get("total") as Int?
                } ?: 0
            } catch (e: Exception) {
                (when (Int::class) {
                    Int::class -> 0
                    String::class, Boolean::class, Long::class -> null
                    Double::class -> 0.0
                    JSONObject::class -> JSONObject()
                    JSONArray::class -> JSONArray()
                    else -> json.get("total")
                }) as Int?
                ?: 0
            }





















        }
        // current_page wins whenever present; otherwise page is read, e.g. {"page": 2} gives
        // currentPage 2, and an object with neither key gives 0.
        if (json.has("current_page")) {
            model.currentPage = try {
                when (Int::class) {
                    Int::class -> json.getInt("current_page")
                    String::class -> json.getString("current_page").let { if (it == "null") "" else it } as Int?
                    Boolean::class -> json.getBoolean("current_page") as Int?
                    Long::class -> json.getLong("current_page") as Int?
                    Double::class -> json.getDouble("current_page") as Int?
                    JSONObject::class -> unwrapObject(json.getJSONObject("current_page")) as Int?
                    JSONArray::class -> (json.get("current_page")).let {
                        when (it) {
                            is JSONArray -> it
                            is JSONObject -> unwrapArray(it) as Int?
                            else -> JSONArray()
                        }
                    } as Int?
                    else -> json.get("current_page") as Int?
                } ?: 0
            } catch (e: Exception) {
                (when (Int::class) {
                    Int::class -> 0
                    String::class, Boolean::class, Long::class -> null
                    Double::class -> 0.0
                    JSONObject::class -> JSONObject()
                    JSONArray::class -> JSONArray()
                    else -> json.get("current_page")
                }) as Int?
                ?: 0
            }



        } else {
            model.currentPage = try {
                when (Int::class) {
                    Int::class -> json.getInt("page")
                    String::class -> json.getString("page").let { if (it == "null") "" else it } as Int?
                    Boolean::class -> json.getBoolean("page") as Int?
                    Long::class -> json.getLong("page") as Int?
                    Double::class -> json.getDouble("page") as Int?
                    JSONObject::class -> unwrapObject(json.getJSONObject("page")) as Int?
                    JSONArray::class -> (json.get("page")).let {
                        when (it) {
                            is JSONArray -> it
                            is JSONObject -> unwrapArray(it) as Int?
                            else -> JSONArray()
                        }
                    } as Int?
                    else -> json.get("page") as Int?
                } ?: 0
            } catch (e: Exception) {
                (when (Int::class) {
                    Int::class -> 0
                    String::class, Boolean::class, Long::class -> null
                    Double::class -> 0.0
                    JSONObject::class -> JSONObject()
                    JSONArray::class -> JSONArray()
                    else -> json.get("page")
                }) as Int?
                ?: 0
            }





















        }


        // Tracing {"total_items": 57, "limit": 20, "total": 3, "page": 2} returns totalItems 57,
        // itemCount 20, totalPages 3 and currentPage 2. An empty object returns all four counters
        // as 0, with no exception escaping.
        return model
    }

    /**
     * No JSON is built from a Meta; callers of write get null for every value and must handle that
     * result.
     */
    override fun write(value: Meta): JSONObject? {
        return null
    }
}
