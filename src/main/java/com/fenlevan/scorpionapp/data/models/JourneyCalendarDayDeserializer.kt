package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf as read
import org.json.JSONObject

class JourneyCalendarDayDeserializer : BaseDeserializer<JourneyCalendarDay>() {
    override fun read(json: JSONObject): JourneyCalendarDay {
        val instance = JourneyCalendarDay()
        // If "count" is absent, "journey_count" is read instead, so either key fills count.
        val date = json.read<String>("date")
        // The value from read is cast to String?, so a missing date stays null.
        instance.date = date as String?
        if (json.has("count")) {
            val count = json.read<Int>("count")
            instance.count = count as Int?
        }
        else {
            // Older responses carry the count under "journey_count"
            val journeysCount = json.read<Int>("journey_count")
            instance.count = journeysCount as Int?
        }
        return instance
    }

    // Serialization is not supported; always returns null
    override fun write(value: JourneyCalendarDay): JSONObject? {
        return null
    }
}
