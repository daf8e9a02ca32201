package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.data.models.JourneyListDeserializer
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * A [ClientCallback] that parses the journeys response into a [JourneyList].
 *
 * @param success If the call was successful, this function is called with a list of journeys
 */
internal class GetJourneysCallback(
    private val success: (JourneyList) -> Unit,
) : ClientCallback {
    /**
     * getJSONObject throws rather than returning null if "journeys" is absent.
     */
    override fun invoke(response: APIResponse) {
        // API returns { "data": { "journeys": { ... } } }
        val journeys = response.data?.valueOf<JSONObject>("data")?.getJSONObject("journeys")
        // A missing "data" object or missing body fails here through checkNotNull with
        // IllegalStateException, so success never receives a partial JourneyList.
        val journeyList = JourneyListDeserializer().read(checkNotNull(journeys))
        success(journeyList)
    }
}
