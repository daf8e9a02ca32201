package com.fenlevan.melratec.crashdetection

/**
 * RST data ready results
 */
enum class RSTReadyResults {
    /**
     * Everything is fine, we can use RST
     */
    SUCCESS,

    /**
     * Medical data is missing
     */
    NO_MEDICAL_DATA,

    /**
     * Need subscription for using RST
     */
    NO_SUBSCRIPTION
}
