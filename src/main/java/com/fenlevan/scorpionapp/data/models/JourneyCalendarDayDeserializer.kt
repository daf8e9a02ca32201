package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class JourneyCalendarDayDeserializer : BaseDeserializer<JourneyCalendarDay>() {
    override fun read(json: JSONObject): JourneyCalendarDay {
        val instance = JourneyCalendarDay()
        // If "count" is absent, "journey_count" is read instead, so either key fills count.
        // A missing date stays null.
        instance.date = json.valueOf<String>("date")
        if (json.has("count")) {
            instance.count = json.valueOf<Int>("count")
        }
        else {
            // Older responses carry the count under "journey_count"
            instance.count = json.valueOf<Int>("journey_count")
        }
        return instance
    }

    // Serialization is not supported; always returns null
    override fun write(value: JourneyCalendarDay): JSONObject? {
        return null
    }
}
