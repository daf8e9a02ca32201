package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDayDeserializer
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

/**
 * A [ClientCallback] that parses the journey calendar response into a
 * [List] of [JourneyCalendarDay].
 *
 * @param success If the call was successful, this function is called with the calendar days.
 */
internal class GetJourneyCalendarDaysCallback(
    private val success: (List<JourneyCalendarDay>) -> Unit,
) : ClientCallback {
    /**
     * Runs only for a successful response; the parsed days are passed to success in the order the
     * array gives them.
     */
    override fun invoke(response: APIResponse) {
        // API returns { "data": { "journey_calendar": [ ... ] } }
        val journeyCalendar = response.data?.valueOf<JSONObject>("data")?.valueOf<JSONArray>("journey_calendar")
        // checkNotNull throws IllegalStateException when the response has no data, no "data"
        // object or no "journey_calendar" array, so a malformed body fails here and success is
        // never called with an empty list.
        val calendar = JourneyCalendarDayDeserializer().readArray(checkNotNull(journeyCalendar))
        return success(calendar)
    }
}
