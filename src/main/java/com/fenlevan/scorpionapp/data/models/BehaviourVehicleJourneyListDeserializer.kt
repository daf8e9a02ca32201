/*
 * Builds a BehaviourVehicleJourneyList from a response object by fetching four parts and handing
 * each one to its own deserializer. The "data" array and the "meta" object are read from inside
 * the nested "journeys" object, while "summary" and "vehicle" are read from the top level. Each
 * fetch sits in a try block whose catch supplies an empty JSONArray or JSONObject, so a missing or
 * mistyped part still reaches its sub-deserializer as an empty value. The results are stored on
 * the list in the order journeys, meta, summary, vehicle.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONArray
import org.json.JSONObject

class BehaviourVehicleJourneyListDeserializer : BaseDeserializer<BehaviourVehicleJourneyList>() {


    /**
     * Only the fetching of raw JSON is guarded, because every sub-deserializer call comes after
     * its try block and so its exceptions propagate out of read.
     */
    override fun read(json: JSONObject): BehaviourVehicleJourneyList {
        val behaviourVehicleJourneyList = BehaviourVehicleJourneyList()
        // This lookup is outside every try block, so a response without a "journeys" object makes
        // getJSONObject throw out of read.
        val obj = json.getJSONObject("journeys")

        var journeysData: JSONArray?

        // Reads the value according to its target type; on failure a type default is used instead.
        try {
            // The chain compares the fixed target class JSONArray with each candidate type in
            // turn, so for "data" the branch testing JSONArray::class == JSONArray::class is the
            // one that runs.
            journeysData = if(JSONArray::class == Int::class){
                obj.getInt("data") as JSONArray

            } else if(JSONArray::class == String::class){
                val value = obj.getString("data")

                if(value == "null") {
                    "" as JSONArray

                } else {
                    value as JSONArray
                }

            } else if(JSONArray::class == Boolean::class){
                obj.getBoolean("data") as JSONArray

            } else if(JSONArray::class == Long::class){
                obj.getLong("data") as JSONArray

            } else if(JSONArray::class == Double::class){
                obj.getDouble("data") as JSONArray

            } else if(JSONArray::class == JSONObject::class){
                val element = obj.getJSONObject("data")
                element.unwrapObject() as JSONArray

            } else if(JSONArray::class == JSONArray::class){
                // An array is used as is, and an object is passed through unwrapArray. Any other
                // value, such as a string or JSONObject.NULL, becomes an empty JSONArray, and a
                // missing key makes get throw into the catch.
                when(val element = obj.get("data")){
                    is JSONArray -> element
                    is JSONObject -> element.unwrapArray()
                    else -> JSONArray()
                }
            } else {
                obj.get("data") as JSONArray
            }

        } catch(e: Exception){

            // Matching on the same fixed class selects the JSONArray() entry. Example: for
            // {"journeys":{"meta":{}}} there is no "data", get throws, and journeys is read from
            // an empty array.
            journeysData = when(JSONArray::class){
                Int::class -> 0 as JSONArray
                String::class -> null
                Boolean::class -> null
                Long::class -> null
                Double::class -> 0.0 as JSONArray
                JSONObject::class -> JSONObject() as JSONArray
                JSONArray::class -> JSONArray()
                else -> obj.get("data") as JSONArray
            }
        }

        // The non-null assertion relies on the branches above yielding an array, either the value
        // found or an empty one.
        behaviourVehicleJourneyList.journeys = BehaviourVehicleJourneyDeserializer().readArray(journeysData!!)

        var metaJson: JSONObject?

        try {
            metaJson = if(JSONObject::class == Int::class){
                obj.getInt("meta") as JSONObject

            } else if(JSONObject::class == String::class){
                val value = obj.getString("meta")

                if(value == "null") {
                    "" as JSONObject

                } else {
                    value as JSONObject
                }

            } else if(JSONObject::class == Boolean::class){
                obj.getBoolean("meta") as JSONObject

            } else if(JSONObject::class == Long::class){
                obj.getLong("meta") as JSONObject

            } else if(JSONObject::class == Double::class){
                obj.getDouble("meta") as JSONObject

            } else if(JSONObject::class == JSONObject::class){
                // For "meta" the JSONObject equality branch is the one that runs. getJSONObject
                // throws when the key is missing or its value is not an object, and an object that
                // is found goes through unwrapObject.
                val element = obj.getJSONObject("meta")
                element.unwrapObject()

            } else if(JSONObject::class == JSONArray::class){
                when(val element = obj.get("meta")){
                    is JSONArray -> element as JSONObject
                    is JSONObject -> element.unwrapArray() as JSONObject
                    else -> JSONArray() as JSONObject
                }
            } else {
                obj.get("meta") as JSONObject
            }

        } catch(e: Exception){

            // The fixed class selects the JSONObject() entry, so a missing or non-object "meta"
            // reaches MetaDeserializer as an empty object.
            metaJson = when(JSONObject::class){
                Int::class -> 0 as JSONObject
                String::class -> null
                Boolean::class -> null
                Long::class -> null
                Double::class -> 0.0 as JSONObject
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray() as JSONObject
                else -> obj.get("meta") as JSONObject
            }
        }

        behaviourVehicleJourneyList.meta = MetaDeserializer().read(metaJson!!)

        var summaryJson: JSONObject?

        try {
            // Unlike data and meta, summary is looked up on the outer json beside "journeys", with
            // the same object branch and empty-object fallback.
            summaryJson = if(JSONObject::class == Int::class){
                json.getInt("summary") as JSONObject

            } else if(JSONObject::class == String::class){
                val value = json.getString("summary")

                if(value == "null") {
                    "" as JSONObject

                } else {
                    value as JSONObject
                }

            } else if(JSONObject::class == Boolean::class){
                json.getBoolean("summary") as JSONObject

            } else if(JSONObject::class == Long::class){
                json.getLong("summary") as JSONObject

            } else if(JSONObject::class == Double::class){
                json.getDouble("summary") as JSONObject

            } else if(JSONObject::class == JSONObject::class){
                val element = json.getJSONObject("summary")
                element.unwrapObject()

            } else if(JSONObject::class == JSONArray::class){
                when(val element = json.get("summary")){
                    is JSONArray -> element as JSONObject
                    is JSONObject -> element.unwrapArray() as JSONObject
                    else -> JSONArray() as JSONObject
                }
            } else {
                json.get("summary") as JSONObject
            }

        } catch(e: Exception){

            summaryJson = when(JSONObject::class){
                Int::class -> 0 as JSONObject
                String::class -> null
                Boolean::class -> null
                Long::class -> null
                Double::class -> 0.0 as JSONObject
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray() as JSONObject
                else -> json.get("summary") as JSONObject
            }
        }

        behaviourVehicleJourneyList.summary = BehaviourVehicleJourneySummaryDeserializer().read(summaryJson!!)

        var vehicleJson: JSONObject?

        try {
            // Vehicle is likewise taken from the outer json. Example: for
            // {"journeys":{"data":[],"meta":{}},"summary":{}} the "vehicle" lookup throws, the
            // catch supplies JSONObject(), and the vehicle deserializer reads an empty object.
            vehicleJson = if(JSONObject::class == Int::class){
                json.getInt("vehicle") as JSONObject

            } else if(JSONObject::class == String::class){
                val value = json.getString("vehicle")

                if(value == "null") {
                    "" as JSONObject

                } else {
                    value as JSONObject
                }

            } else if(JSONObject::class == Boolean::class){
                json.getBoolean("vehicle") as JSONObject

            } else if(JSONObject::class == Long::class){
                json.getLong("vehicle") as JSONObject

            } else if(JSONObject::class == Double::class){
                json.getDouble("vehicle") as JSONObject

            } else if(JSONObject::class == JSONObject::class){
                val element = json.getJSONObject("vehicle")
                element.unwrapObject()

            } else if(JSONObject::class == JSONArray::class){
                when(val element = json.get("vehicle")){
                    is JSONArray -> element as JSONObject
                    is JSONObject -> element.unwrapArray() as JSONObject
                    else -> JSONArray() as JSONObject
                }
            } else {
                json.get("vehicle") as JSONObject
            }

        } catch(e: Exception){

            vehicleJson = when(JSONObject::class){
                Int::class -> 0 as JSONObject
                String::class -> null
                Boolean::class -> null
                Long::class -> null
                Double::class -> 0.0 as JSONObject
                JSONObject::class -> JSONObject()
                JSONArray::class -> JSONArray() as JSONObject
                else -> json.get("vehicle") as JSONObject
            }
        }

        // The list is returned with all four fields assigned.
        behaviourVehicleJourneyList.vehicle = BehaviourVehicleJourneyVehicleDeserializer().read(vehicleJson!!)
        return behaviourVehicleJourneyList
    }

    override fun write(value: BehaviourVehicleJourneyList): JSONObject? {
        return null
    }
}
