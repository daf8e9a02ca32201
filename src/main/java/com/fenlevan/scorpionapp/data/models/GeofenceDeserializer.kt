/*
 * Converts Geofence objects to and from org.json JSONObject, using the same eight keys in both
 * directions.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf as getValue
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class GeofenceDeserializer : BaseDeserializer<Geofence>()
{
    override fun read(json: JSONObject): Geofence = Geofence().apply {
        // The !! on id, lat, lng and radius throws NullPointerException when getValue returns null
        // for that key, while the other fields take whatever getValue returns, null included.
        id = json.getValue<Int>("id")!!
        name = json.getValue("name")
        type = json.getValue("type")
        lat = json.getValue<Double>("lat")!!
        lng = json.getValue<Double>("lng")!!
        radius = json.getValue<Double>("radius")!!
        description = json.getValue("description")
        colour = json.getValue("colour")
    }

    /**
     * Keys here must stay identical to those read above for round trips.
     */
    override fun write(value: Geofence): JSONObject = jsonOf(
        "id" to value.id,
        "name" to value.name,
        "type" to value.type,
        "lat" to value.lat,
        "lng" to value.lng,
        "radius" to value.radius,
        "description" to value.description,
        "colour" to value.colour
    )
}
