/*
 * Wraps the journey endpoints of the remote API: each method sends a GET through the apiManager
 * held by the Injector singleton, pulls one named field out of the response's data, parses it with
 * a matching deserializer and passes the result to the success callback. The error callback is
 * handed to the request unchanged, and the repository keeps no state of its own between calls.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDayDeserializer
import com.fenlevan.scorpionapp.data.models.JourneyDeserializer
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.data.models.JourneyListDeserializer
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.utc
import org.json.JSONArray
import org.json.JSONObject

object JourneyRepository  {
    /**
     * The start and end strings go into the path exactly as given, without the utc conversion that
     * getJourneys applies to its bounds.
     */
    fun getJourney(vehicleId: Int, start: String, end: String, success: (Journey) -> Unit, error: ((APIError) -> Unit)?)  {
        Injector.getInstance().apiManager.request(true,
            APIRequestMethod.GET, "v1/vehicles/${vehicleId}/journeys/${start}/${end}",
            { response ->
                run {
                    val deserializer = JourneyDeserializer()
                    val data = response.data
                    // A missing or malformed entry falls back to an empty object
                    val json = if (data != null) {
                        try {
                            // Any exception is caught here, whether the key is missing, its value
                            // is not an object, or unwrapObject fails, so a non-null data always
                            // yields some JSONObject.
                            data.getJSONObject("vehicle_journey").unwrapObject()
                        } catch (e: Exception) {
                            JSONObject()
                        }
                    } else null
                    // When the fallback was taken, the deserializer reads an empty JSONObject
                    // rather than the journey entry.
                    success(deserializer.read(json!!))
                }
            },
            error)
    }

    /**
     * page.toString() turns a null page into the literal "null" query value. Results come 100 per
     * page, and both bounds are converted with utc before sending.
     */
    fun getJourneys(from: String, to: String, page: Int? = 0, success: (JourneyList) -> Unit, error: ((APIError) -> Unit)?)  {
        Injector.getInstance().apiManager.request(true,
            APIRequestMethod.GET, "v1/journeys", mapOf("limit" to "100", "from" to from.utc, "to" to to.utc, "page" to page.toString()),
            { response ->
                run {
                    val deserializer = JourneyListDeserializer()
                    // Unlike getJourney, there is no fallback here: getJSONObject throws if
                    // "vehicle_journeys" is missing or is not an object.
                    val json = response.data!!.getJSONObject("vehicle_journeys")
                    success(deserializer.read(json))
                }
            },
            error)
    }

    fun getJourneyCalendarDays(year: String, month: String, success: (List<JourneyCalendarDay>) -> Unit, error: ((APIError) -> Unit)?)  {
        // The year and month strings go into the path exactly as given, with no conversion.
        Injector.getInstance().apiManager.request(true,
            APIRequestMethod.GET, "v1/journeys/calendar/${year}/${month}",
            { response ->
                run {
                    val deserializer = JourneyCalendarDayDeserializer()
                    val data = response.data
                    // A missing or malformed entry falls back to an empty array
                    val json = if (data != null) {
                        try {
                            // The branch is chosen by runtime type: an array is used directly, an
                            // object is unwrapped by unwrapArray, and any other value, such as a
                            // string, becomes an empty array. data.get throws when the key is
                            // absent, and the catch below turns that into an empty array too.
                            when (val value = data.get("vehicle_journey_calendar")) {
                                is JSONArray -> value
                                is JSONObject -> value.unwrapArray()
                                else -> JSONArray()
                            }
                        } catch (e: Exception) {
                            JSONArray()
                        }
                    } else null
                    success(deserializer.readArray(json!!))
                }
            },
            error)
    }

    /**
     * Uses the same query parameters and parsing as the other getJourneys, but the request path is
     * scoped to vehicle.id.
     */
    fun getJourneys(vehicle: Vehicle, from: String, to: String, page: Int? = 0, success: (JourneyList) -> Unit, error: ((APIError) -> Unit)?)  {
        Injector.getInstance().apiManager.request(true,
            APIRequestMethod.GET, "v1/vehicles/${vehicle.id}/journeys", mapOf("limit" to "100", "from" to from.utc, "to" to to.utc, "page" to page.toString()),
            { response ->
                run {
                    val deserializer = JourneyListDeserializer()
                    val json = response.data!!.getJSONObject("vehicle_journeys")
                    success(deserializer.read(json))
                }
            },
            error)
    }
}
