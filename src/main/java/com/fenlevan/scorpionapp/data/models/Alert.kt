package com.fenlevan.scorpionapp.data.models

/**
 * An alert rule: what triggers it (type, limits, geofence), who is told (email, txt) and when it is
 * active on each weekday ("HH:mm" start and end).
 */
class Alert {
    var alertId: Int = 0
    var vehicleId: Int = 0
    var groupId: Int = 0
    var idleLimit: Int = 0
    var engineLimit: Int = 0
    var geofenceId: Int = 0
    var speedLimit: Double = 0.0

    var name: String? = null
    var email: String? = null
    var txt: String? = null
    var description: String? = null
    var type: String? = null
    var level: String? = null
    var timezone: String? = null

    var sundayStart: String? = null
    var sundayEnd: String? = null
    var mondayStart: String? = null
    var mondayEnd: String? = null
    var tuesdayStart: String? = null
    var tuesdayEnd: String? = null
    var wednesdayStart: String? = null
    var wednesdayEnd: String? = null
    var thursdayStart: String? = null
    var thursdayEnd: String? = null
    var fridayStart: String? = null
    var fridayEnd: String? = null
    var saturdayStart: String? = null
    var saturdayEnd: String? = null

    /** The type code as an [AlertType]; an unknown code reads as null. */
    val alertType: AlertType?
        get() = AlertType.values().firstOrNull { it.string.equals(type, true) }

    /**
     * Each constant's string equals its name. alertType compares the string ignoring case, so
     * "speed" gives SPEED.
     */
    enum class AlertType(val string: String) {
        BBF("BBF"), VPI("VPI"), ENGINE("ENGINE"), IDLE("IDLE"), MFR("MFR"), IOV("IOV"),
        IGNITION("IGNITION"), SPEED("SPEED"), MWG("MWG"), GFV("GFV"), VBL("VBL"), GFENTRY("GFENTRY"),
        GFEXIT("GFEXIT"), RST("RST"), AUXLOW("AUXLOW"), AUXHIGH("AUXHIGH"), PHONECALLS("PHONECALLS"),
        DRIVERID("DRIVERID")
    }

    enum class Days {
        Mo, Tu, We, Th, Fr, Sa, Su;

        companion object {
            /**
             * Matches the two-letter name ignoring case, e.g. "mo" gives Mo; any other text, or
             * null, gives null.
             */
            fun fromString(text: String?): Days? = values().firstOrNull { it.name.equals(text, true) }
        }
    }
}
