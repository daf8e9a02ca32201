/*
 * Builds a BehaviourVehicleScoreList by passing the JSON "data" array to
 * BehaviourVehicleScoreDeserializer.readArray and the "meta" object to MetaDeserializer.read. The
 * write method returns null.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

class BehaviourVehicleScoreListDeserializer : BaseDeserializer<BehaviourVehicleScoreList>() {

    override fun read(json: JSONObject): BehaviourVehicleScoreList {
        val obj = BehaviourVehicleScoreList()
        val behaviourVehicleScoreDeserializer = BehaviourVehicleScoreDeserializer()
        // If valueOf returns null for "data", the !! throws before meta is read.
        obj.vehicleScores =
            behaviourVehicleScoreDeserializer.readArray(json.valueOf<JSONArray>("data")!!)

        val metaDeserializer = MetaDeserializer()
        obj.meta = metaDeserializer.read(json.valueOf<JSONObject>("meta")!!)

        return obj
    }

    override fun write(value: BehaviourVehicleScoreList): JSONObject? {
        return null
    }
}
