/*
 * Wraps the geofence endpoints of the API. Each method builds a query map or a JSON body and sends
 * it as an authorized request through the injected apiManager. On success it takes the "geofences"
 * or "geofence" field from the response data and turns it into models with a new
 * GeofenceDeserializer, then hands them to the caller's success lambda. Failures go straight to
 * the optional error callback. No state is kept between calls.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.data.models.GeofenceDeserializer
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf
import org.json.JSONArray
import org.json.JSONObject

object GeofenceRepository {

    fun getGeofences(
        success: (geofences: List<Geofence>) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        // Asks for at most 100 geofences in one request; no further pages are fetched here.
        val params = mapOf(
            "limit" to "100"
        )

        // If the response data is null or valueOf yields null, the !! throws inside this success
        // lambda rather than calling error.
        Injector.getInstance().apiManager.request(
            authorized = true,
            method = APIRequestMethod.GET,
            path = "v1/geofences",
            query = params,
            success = {
                val geofenceDeserializer = GeofenceDeserializer()
                val jsonArray = it.data?.valueOf<JSONArray>("geofences")!!
                val resultArray = geofenceDeserializer.readArray(jsonArray)
                success.invoke(resultArray)
            },
            error = error
        )
    }

    fun createGeofence(
        lat: Double,
        lng: Double,
        radius: Double,
        name: String,
        success: (geofence: Geofence) -> Unit,
        error: ((APIError) -> Unit)?
    ) {

        // Lat and lng go in their own nested object under "position", while radius sits beside it
        // at the top level.
        val position = jsonOf(
            "lat" to lat,
            "lng" to lng
        )

        // Type is always sent as "fixed".
        val params = jsonOf(
            "type" to "fixed",
            "name" to name,
            "position" to position,
            "radius" to radius
        )

        Injector.getInstance().apiManager.request(
            authorized = true,
            method = APIRequestMethod.POST,
            path = "v1/geofences",
            body = params,
            success = {
                val geofenceDeserializer = GeofenceDeserializer()
                val jsonObject = it.data?.valueOf<JSONObject>("geofence")!!
                val resultObject = geofenceDeserializer.read(jsonObject)
                success.invoke(resultObject)
            },
            error = error
        )
    }

    /** Saves an edited geofence: the body of [createGeofence], put to the geofence's own path. */
    fun updateGeofence(
        id: Int, lat: Double, lng: Double, radius: Double, name: String,
        success: (geofence: Geofence) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        val params = jsonOf("type" to "fixed", "name" to name, "position" to jsonOf("lat" to lat, "lng" to lng), "radius" to radius)
        // The id goes only into the path, not the body; the reply is read like createGeofence's,
        // with the same !! throw on missing data.
        Injector.getInstance().apiManager.request(true, APIRequestMethod.PUT, "v1/geofences/$id", params,
            success = { success(GeofenceDeserializer().read(it.data?.valueOf<JSONObject>("geofence")!!)) },
            error = error
        )
    }
}
