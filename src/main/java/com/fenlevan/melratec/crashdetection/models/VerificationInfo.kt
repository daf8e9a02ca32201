package com.fenlevan.melratec.crashdetection.models

import org.json.JSONObject

/**
 * The phone number the user verified by SMS, stored as JSON under "settings.verification_info"
 * (read by both RSTSettingsManager and the app's SettingsManager).
 */
class VerificationInfo(
    var verified: Boolean = false,
    var countryCode: String = "",
    var phone: String = ""
) {
    /**
     * The country code followed by the number, e.g. "+44" and "7700900123" give "+447700900123".
     */
    fun fullPhone(): String = countryCode + phone

    /**
     * The keys written here must match the ones fromJSONString reads back, or a stored number
     * would load with its defaults.
     */
    fun toJSONString(): String = JSONObject()
        .put("verified", verified)
        .put("countryCode", countryCode)
        .put("phone", phone)
        .toString()

    companion object {
        /**
         * Null when the text is not a JSON object; missing fields keep their defaults.
         */
        fun fromJSONString(jsonString: String): VerificationInfo? = try {
            // JSONObject throws on text that is not a JSON object, and the catch turns that into
            // null.
            val json = JSONObject(jsonString)
            VerificationInfo(
                json.optBoolean("verified", false),
                json.optString("countryCode", ""),
                json.optString("phone", "")
            )
        } catch (e: Exception) {
            null
        }
    }
}
