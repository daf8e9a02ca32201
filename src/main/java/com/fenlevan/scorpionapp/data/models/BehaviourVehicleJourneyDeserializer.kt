/*
 * Builds a BehaviourVehicleJourney from one JSON object by reading a fixed list of keys into its
 * properties, one after another. Each property uses the same try/when pattern. The when subject is
 * a constant class that picks one JSONObject getter, and the catch picks a fallback for that same
 * class. Int and Double properties fall back to 0 and 0.0. Long and String properties fall back to
 * null, which the trailing !! turns into a thrown exception, so journey_date, journey_end_date,
 * duration, driver_name, start_address and end_address must be present and readable. The five
 * idling counts come from the nested idling object, which is fetched just before them, and write
 * returns null instead of JSON.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends BaseDeserializer for BehaviourVehicleJourney and keeps no fields of its own, so each
 * call to read works only from its json argument and a fresh result object.
 */
class BehaviourVehicleJourneyDeserializer : BaseDeserializer<BehaviourVehicleJourney>() {
    /**
     * Each getter's JSONException is caught by the catch around it, so those exceptions never
     * leave read directly; the cast and the !! after each try sit outside that catch and can still
     * throw.
     */
    @Throws(JSONException::class)
    override fun read(json: JSONObject): BehaviourVehicleJourney {
        // A new instance per call; it needs a no-argument constructor and settable properties, and
        // any property not assigned below keeps the model's own initial value.
        val result = BehaviourVehicleJourney()

        // The parentheses make as Long? and !! apply to whichever of try or catch produced the
        // value. A getLong failure lands in the catch, which yields null for Long, and the !! then
        // throws, so a missing or non-numeric journey_date makes the whole read fail rather than
        // default.
        result.startDate = (try {
            // The subject here is fixed at Long::class, so only the Long branch is taken.
            when (Long::class) {
                Int::class -> json.getInt("journey_date")
                String::class -> {
                	val value = json.getString("journey_date")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("journey_date")
                // getLong accepts a JSON number or a numeric string; a fractional number such as
                // 1700000000.9 comes back truncated to 1700000000, while a JSON null or a nested
                // object throws into the catch.
                Long::class -> json.getLong("journey_date")
                Double::class -> json.getDouble("journey_date")
                JSONObject::class -> {
                	val value = json.getJSONObject("journey_date")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["journey_date"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["journey_date"]
            }
        } catch (e: Exception) {
            // The fallback is chosen by the same constant class as the read above, so it fits the
            // type the cast expects: 0 for Int, 0.0 for Double, an empty JSONObject for
            // JSONObject, and null for Long, String and Boolean.
            when (Long::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["journey_date"]
            }
        } as Long?)!!

        // Read on its own from journey_end_date with the same Long rules as startDate, so a
        // missing or non-numeric value also aborts the read; nothing in this method compares it
        // with startDate or with duration.
        result.endDate = (try {
            when (Long::class) {
                Int::class -> json.getInt("journey_end_date")
                String::class -> {
                	val value = json.getString("journey_end_date")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("journey_end_date")
                // For endDate this getLong is the branch that runs; a numeric string such as
                // "1700003600" is accepted and parsed to 1700003600.
                Long::class -> json.getLong("journey_end_date")
                Double::class -> json.getDouble("journey_end_date")
                JSONObject::class -> {
                	val value = json.getJSONObject("journey_end_date")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["journey_end_date"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["journey_end_date"]
            }
        } catch (e: Exception) {
            when (Long::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["journey_end_date"]
            }
        } as Long?)!!

        // duration is taken as sent, not computed from the two dates, so a payload with start
        // 1000, end 4600 and duration 3000 keeps 3000.
        result.duration = (try {
            when (Long::class) {
                Int::class -> json.getInt("duration")
                String::class -> {
                	val value = json.getString("duration")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("duration")
                // For duration, the text "3600" gives 3600, while an empty string or a word
                // throws; through the null fallback, that makes the !! fail.
                Long::class -> json.getLong("duration")
                Double::class -> json.getDouble("duration")
                JSONObject::class -> {
                	val value = json.getJSONObject("duration")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["duration"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["duration"]
            }
        } catch (e: Exception) {
            when (Long::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["duration"]
            }
        } as Long?)!!

        // First Int property, and unlike the Long ones a failure here does not abort the read, so
        // after it runs driverId 0 may mean either an id of 0 or a missing or unreadable
        // driver_id.
        result.driverId = (try {
            when (Int::class) {
                // getInt on a numeric string such as "57" yields 57, and on the number 57.9 it
                // yields 57 by truncation.
                Int::class -> json.getInt("driver_id")
                String::class -> {
                	val value = json.getString("driver_id")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("driver_id")
                Long::class -> json.getLong("driver_id")
                Double::class -> json.getDouble("driver_id")
                JSONObject::class -> {
                	val value = json.getJSONObject("driver_id")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["driver_id"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["driver_id"]
            }
        } catch (e: Exception) {
            // For Int the catch yields 0, which both the Int? cast and the !! accept; for the same
            // reason every Int property below survives a missing key.
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["driver_id"]
            }
        } as Int?)!!

        // First String property; with String::class as subject the getString branch runs, so a
        // missing driver_name throws there, and the catch's null then makes the !! abort the read.
        result.driverName = (try {
            when (String::class) {
                Int::class -> json.getInt("driver_name")
                String::class -> {
                	val value = json.getString("driver_name")
                    // A value whose text is exactly "null" is stored as "" instead, so that text
                    // reaches driverName as an empty string; any other text, including "", is kept
                    // as it is.
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("driver_name")
                Long::class -> json.getLong("driver_name")
                Double::class -> json.getDouble("driver_name")
                JSONObject::class -> {
                	val value = json.getJSONObject("driver_name")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["driver_name"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["driver_name"]
            }
        } catch (e: Exception) {
            // For String the catch yields null, not "", so the two cases part ways: an absent
            // driver_name throws, while "null" text becomes an empty string.
            when (String::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["driver_name"]
            }
        } as String?)!!

        // Double property read with getDouble; an integer in the payload such as 87 becomes 87.0.
        result.score = (try {
            when (Double::class) {
                Int::class -> json.getInt("score")
                String::class -> {
                	val value = json.getString("score")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("score")
                Long::class -> json.getLong("score")
                // getDouble also takes numeric strings, so the text "92.5" gives 92.5; a JSON null
                // throws and lands in the catch.
                Double::class -> json.getDouble("score")
                JSONObject::class -> {
                	val value = json.getJSONObject("score")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["score"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["score"]
            }
        } catch (e: Exception) {
            // The Double fallback 0.0 is the only one used for score, so after read an error and a
            // real score of zero look alike.
            when (Double::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["score"]
            }
        } as Double?)!!

        // Read independently of score and distance with the same Double rules; a negative number
        // is kept as sent, since no range is checked here.
        result.maxTopSpeed = (try {
            when (Double::class) {
                Int::class -> json.getInt("max_top_speed")
                String::class -> {
                	val value = json.getString("max_top_speed")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("max_top_speed")
                Long::class -> json.getLong("max_top_speed")
                Double::class -> json.getDouble("max_top_speed")
                JSONObject::class -> {
                	val value = json.getJSONObject("max_top_speed")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["max_top_speed"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["max_top_speed"]
            }
        } catch (e: Exception) {
            // Catch for maxTopSpeed: the Double branch gives 0.0, which the Double? cast and the
            // !! both accept.
            when (Double::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["max_top_speed"]
            }
        } as Double?)!!

        // Int read of longest_idle_seconds. A number outside the Int range is narrowed rather than
        // rejected, so 3000000000 comes back as -1294967296, because only its low 32 bits survive.
        result.longestIdle = (try {
            when (Int::class) {
                Int::class -> json.getInt("longest_idle_seconds")
                String::class -> {
                	val value = json.getString("longest_idle_seconds")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("longest_idle_seconds")
                Long::class -> json.getLong("longest_idle_seconds")
                Double::class -> json.getDouble("longest_idle_seconds")
                JSONObject::class -> {
                	val value = json.getJSONObject("longest_idle_seconds")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["longest_idle_seconds"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["longest_idle_seconds"]
            }
        } catch (e: Exception) {
            // Catch for longestIdle. It is also reached when the key holds text that is not a
            // number, such as "2 min", which getInt cannot parse.
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["longest_idle_seconds"]
            }
        } as Int?)!!

        // Defaults to 0 on its own, so a payload with longest_idle_seconds 120 but no
        // total_idle_seconds ends with longestIdle 120 and totalIdle 0; no order between the two
        // is enforced here.
        result.totalIdle = (try {
            when (Int::class) {
                Int::class -> json.getInt("total_idle_seconds")
                String::class -> {
                	val value = json.getString("total_idle_seconds")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("total_idle_seconds")
                Long::class -> json.getLong("total_idle_seconds")
                Double::class -> json.getDouble("total_idle_seconds")
                JSONObject::class -> {
                	val value = json.getJSONObject("total_idle_seconds")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["total_idle_seconds"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["total_idle_seconds"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["total_idle_seconds"]
            }
        } as Int?)!!

        // Required String like driverName: a missing start_address makes getString throw, the
        // catch gives null and the !! aborts read, while "null" text becomes "" through the check
        // in the String branch.
        result.startAddress = (try {
            when (String::class) {
                Int::class -> json.getInt("start_address")
                String::class -> {
                	val value = json.getString("start_address")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("start_address")
                Long::class -> json.getLong("start_address")
                Double::class -> json.getDouble("start_address")
                JSONObject::class -> {
                	val value = json.getJSONObject("start_address")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["start_address"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["start_address"]
            }
        } catch (e: Exception) {
            when (String::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["start_address"]
            }
        } as String?)!!

        // Handled independently of startAddress, so one present and one absent still fails the
        // whole read, while both holding "null" text gives two empty strings.
        result.endAddress = (try {
            when (String::class) {
                Int::class -> json.getInt("end_address")
                String::class -> {
                	val value = json.getString("end_address")
                    // Apart from the "null" check, the text is stored as sent, so surrounding
                    // spaces or an empty string pass through unchanged.
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("end_address")
                Long::class -> json.getLong("end_address")
                Double::class -> json.getDouble("end_address")
                JSONObject::class -> {
                	val value = json.getJSONObject("end_address")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["end_address"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["end_address"]
            }
        } catch (e: Exception) {
            when (String::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["end_address"]
            }
        } as String?)!!

        // Last Double property; the value is stored without conversion, so 12 in the payload
        // becomes 12.0 here and a missing distance becomes 0.0.
        result.distance = (try {
            when (Double::class) {
                Int::class -> json.getInt("distance")
                String::class -> {
                	val value = json.getString("distance")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("distance")
                Long::class -> json.getLong("distance")
                Double::class -> json.getDouble("distance")
                JSONObject::class -> {
                	val value = json.getJSONObject("distance")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["distance"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["distance"]
            }
        } catch (e: Exception) {
            // Catch for distance: a JSON null, an absent key or a non-numeric string all end here
            // as 0.0.
            when (Double::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["distance"]
            }
        } as Double?)!!

        // Start of five acceleration counts mapping acc_band_N_count to accelerationBandN for N
        // from 1 to 5. Each has its own try, so a bad value in one band becomes 0 for that band
        // alone and leaves the other four as sent.
        result.accelerationBand1 = (try {
            when (Int::class) {
                Int::class -> json.getInt("acc_band_1_count")
                String::class -> {
                	val value = json.getString("acc_band_1_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("acc_band_1_count")
                Long::class -> json.getLong("acc_band_1_count")
                Double::class -> json.getDouble("acc_band_1_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("acc_band_1_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["acc_band_1_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["acc_band_1_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["acc_band_1_count"]
            }
        } as Int?)!!

        // Band 2 follows the same rules; for input {"acc_band_2_count": "7"}, getInt parses the
        // text and accelerationBand2 becomes 7.
        result.accelerationBand2 = (try {
            when (Int::class) {
                Int::class -> json.getInt("acc_band_2_count")
                String::class -> {
                	val value = json.getString("acc_band_2_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("acc_band_2_count")
                Long::class -> json.getLong("acc_band_2_count")
                Double::class -> json.getDouble("acc_band_2_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("acc_band_2_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["acc_band_2_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["acc_band_2_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["acc_band_2_count"]
            }
        } as Int?)!!

        // Band 3: a JSON null here makes getInt throw, and the catch's Int branch stores 0.
        result.accelerationBand3 = (try {
            when (Int::class) {
                Int::class -> json.getInt("acc_band_3_count")
                String::class -> {
                	val value = json.getString("acc_band_3_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("acc_band_3_count")
                Long::class -> json.getLong("acc_band_3_count")
                Double::class -> json.getDouble("acc_band_3_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("acc_band_3_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["acc_band_3_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["acc_band_3_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["acc_band_3_count"]
            }
        } as Int?)!!

        // Band 4: a fractional count such as 4.6 is truncated by getInt to 4, not rounded to 5.
        result.accelerationBand4 = (try {
            when (Int::class) {
                Int::class -> json.getInt("acc_band_4_count")
                String::class -> {
                	val value = json.getString("acc_band_4_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("acc_band_4_count")
                Long::class -> json.getLong("acc_band_4_count")
                Double::class -> json.getDouble("acc_band_4_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("acc_band_4_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["acc_band_4_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["acc_band_4_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["acc_band_4_count"]
            }
        } as Int?)!!

        // Band 5 ends the acceleration group; the five counts are neither summed nor checked
        // against each other here, so their total is tied to no other property.
        result.accelerationBand5 = (try {
            when (Int::class) {
                Int::class -> json.getInt("acc_band_5_count")
                String::class -> {
                	val value = json.getString("acc_band_5_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("acc_band_5_count")
                Long::class -> json.getLong("acc_band_5_count")
                Double::class -> json.getDouble("acc_band_5_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("acc_band_5_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["acc_band_5_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["acc_band_5_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["acc_band_5_count"]
            }
        } as Int?)!!

        // Start of the five deceleration counts, read from dec_band_N_count into decelerationBandN
        // with the same Int rules and the same per-band fallback of 0 as the acceleration group.
        result.decelerationBand1 = (try {
            when (Int::class) {
                Int::class -> json.getInt("dec_band_1_count")
                String::class -> {
                	val value = json.getString("dec_band_1_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("dec_band_1_count")
                Long::class -> json.getLong("dec_band_1_count")
                Double::class -> json.getDouble("dec_band_1_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("dec_band_1_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["dec_band_1_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["dec_band_1_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["dec_band_1_count"]
            }
        } as Int?)!!

        // Band 2: a negative count such as -3 is stored as -3; no lower bound is applied.
        result.decelerationBand2 = (try {
            when (Int::class) {
                Int::class -> json.getInt("dec_band_2_count")
                String::class -> {
                	val value = json.getString("dec_band_2_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("dec_band_2_count")
                Long::class -> json.getLong("dec_band_2_count")
                Double::class -> json.getDouble("dec_band_2_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("dec_band_2_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["dec_band_2_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["dec_band_2_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["dec_band_2_count"]
            }
        } as Int?)!!

        // Band 3: if dec_band_3_count holds an object or an array, getInt throws and the band
        // reads 0.
        result.decelerationBand3 = (try {
            when (Int::class) {
                Int::class -> json.getInt("dec_band_3_count")
                String::class -> {
                	val value = json.getString("dec_band_3_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("dec_band_3_count")
                Long::class -> json.getLong("dec_band_3_count")
                Double::class -> json.getDouble("dec_band_3_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("dec_band_3_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["dec_band_3_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["dec_band_3_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["dec_band_3_count"]
            }
        } as Int?)!!

        // Band 4: a value of true makes getInt throw, since booleans are not converted to numbers,
        // and the catch stores 0.
        result.decelerationBand4 = (try {
            when (Int::class) {
                Int::class -> json.getInt("dec_band_4_count")
                String::class -> {
                	val value = json.getString("dec_band_4_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("dec_band_4_count")
                Long::class -> json.getLong("dec_band_4_count")
                Double::class -> json.getDouble("dec_band_4_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("dec_band_4_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["dec_band_4_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["dec_band_4_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["dec_band_4_count"]
            }
        } as Int?)!!

        // Band 5 closes the top-level counts; everything after this reads from the nested idling
        // object.
        result.decelerationBand5 = (try {
            when (Int::class) {
                Int::class -> json.getInt("dec_band_5_count")
                String::class -> {
                	val value = json.getString("dec_band_5_count")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("dec_band_5_count")
                Long::class -> json.getLong("dec_band_5_count")
                Double::class -> json.getDouble("dec_band_5_count")
                JSONObject::class -> {
                	val value = json.getJSONObject("dec_band_5_count")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["dec_band_5_count"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["dec_band_5_count"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["dec_band_5_count"]
            }
        } as Int?)!!

        // The nested object is fetched before the five idlingBand reads because those query it
        // rather than json. It is kept as a local, not stored on result. If idling is missing or
        // not an object, getJSONObject throws and the catch supplies an empty JSONObject, so each
        // band then falls back to 0 instead of the read failing.
        val idling = (try {
            // With JSONObject::class as subject, the getJSONObject branch runs; this is the one
            // place in read where an object-valued branch is taken.
            when (JSONObject::class) {
                Int::class -> json.getInt("idling")
                String::class -> {
                	val value = json.getString("idling")
                    if (value == "null") "" else value
                }
                Boolean::class -> json.getBoolean("idling")
                Long::class -> json.getLong("idling")
                Double::class -> json.getDouble("idling")
                JSONObject::class -> {
                	// The value from getJSONObject goes through unwrapObject, and whatever that
                	// returns must pass the JSONObject? cast and the !! outside the try; a failure
                	// there is not caught.
                	val value = json.getJSONObject("idling")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = json["idling"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> json["idling"]
            }
        } catch (e: Exception) {
            when (JSONObject::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                // In this catch the JSONObject branch runs and yields a new empty object, which
                // the idlingBand reads below find with no keys.
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> json["idling"]
            }
        } as JSONObject?)!!

        // Reads band_1 from the nested idling object, not from json; for idling {"band_1": 12} the
        // result is 12, and for an empty idling it is 0.
        result.idlingBand1 = (try {
            when (Int::class) {
                Int::class -> idling.getInt("band_1")
                String::class -> {
                	val value = idling.getString("band_1")
                    if (value == "null") "" else value
                }
                Boolean::class -> idling.getBoolean("band_1")
                Long::class -> idling.getLong("band_1")
                Double::class -> idling.getDouble("band_1")
                JSONObject::class -> {
                	val value = idling.getJSONObject("band_1")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = idling["band_1"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> idling["band_1"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> idling["band_1"]
            }
        } as Int?)!!

        // Band 2 of idling; a top-level band_2 key is not consulted, since only idling is queried.
        result.idlingBand2 = (try {
            when (Int::class) {
                Int::class -> idling.getInt("band_2")
                String::class -> {
                	val value = idling.getString("band_2")
                    if (value == "null") "" else value
                }
                Boolean::class -> idling.getBoolean("band_2")
                Long::class -> idling.getLong("band_2")
                Double::class -> idling.getDouble("band_2")
                JSONObject::class -> {
                	val value = idling.getJSONObject("band_2")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = idling["band_2"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> idling["band_2"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> idling["band_2"]
            }
        } as Int?)!!

        // Band 3 of idling follows the same getInt rules, so the text "9" gives 9 and the number
        // 9.7 gives 9.
        result.idlingBand3 = (try {
            when (Int::class) {
                Int::class -> idling.getInt("band_3")
                String::class -> {
                	val value = idling.getString("band_3")
                    if (value == "null") "" else value
                }
                Boolean::class -> idling.getBoolean("band_3")
                Long::class -> idling.getLong("band_3")
                Double::class -> idling.getDouble("band_3")
                JSONObject::class -> {
                	val value = idling.getJSONObject("band_3")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = idling["band_3"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> idling["band_3"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> idling["band_3"]
            }
        } as Int?)!!

        // Band 4 of idling: for idling {"band_1": 5, "band_4": 2} this gives 2, while bands 2, 3
        // and 5 read 0.
        result.idlingBand4 = (try {
            when (Int::class) {
                Int::class -> idling.getInt("band_4")
                String::class -> {
                	val value = idling.getString("band_4")
                    if (value == "null") "" else value
                }
                Boolean::class -> idling.getBoolean("band_4")
                Long::class -> idling.getLong("band_4")
                Double::class -> idling.getDouble("band_4")
                JSONObject::class -> {
                	val value = idling.getJSONObject("band_4")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = idling["band_4"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> idling["band_4"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> idling["band_4"]
            }
        } as Int?)!!

        // Last read; idling bands 1 to 5 are not compared with longestIdle or totalIdle, so their
        // values need not add up to either.
        result.idlingBand5 = (try {
            when (Int::class) {
                Int::class -> idling.getInt("band_5")
                String::class -> {
                	val value = idling.getString("band_5")
                    if (value == "null") "" else value
                }
                Boolean::class -> idling.getBoolean("band_5")
                Long::class -> idling.getLong("band_5")
                Double::class -> idling.getDouble("band_5")
                JSONObject::class -> {
                	val value = idling.getJSONObject("band_5")
                	unwrapObject(value)
                }
                JSONArray::class -> {
                	val value = idling["band_5"]
                	when(value) {
						is JSONArray -> value
						is JSONObject -> unwrapArray(value)
                        else -> JSONArray()
					}
                }
                else -> idling["band_5"]
            }
        } catch (e: Exception) {
            when (Int::class) {
                Int::class -> 0
                String::class, Boolean::class, Long::class -> null
                Double::class -> 0.0
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray()
                else -> idling["band_5"]
            }
        } as Int?)!!

        // Reached only after every assignment above has succeeded, so result carries all the
        // properties this method sets.
        return result
    }

    /**
     * Ignores value and returns null, so this class does not turn a journey back into JSON.
     */
    override fun write(value: BehaviourVehicleJourney): JSONObject? = null
}
