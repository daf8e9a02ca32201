/*
 * Builds a JourneyList from one JSON object, handing its "data" array to JourneyDeserializer and
 * its "meta" object to MetaDeserializer.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

class JourneyListDeserializer : BaseDeserializer<JourneyList>() {
    override fun read(json: JSONObject): JourneyList {
        val instance = JourneyList()
        val journeysData = json.valueOf<JSONArray>("data")
        // The !! throws if valueOf yields null for "data"; "meta" below is handled the same way.
        instance.journeys = JourneyDeserializer().readArray(journeysData!!)
        val meta = json.valueOf<JSONObject>("meta")
        instance.meta = MetaDeserializer().read(meta!!)
        return instance
    }

    // Serialization is not supported; always returns null
    override fun write(value: JourneyList): JSONObject? {
        return null
    }
}
