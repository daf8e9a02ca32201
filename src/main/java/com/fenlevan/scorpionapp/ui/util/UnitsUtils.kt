/*
 * Formats speeds in kilometres or miles per hour, as set in the settings.
 */
package com.fenlevan.scorpionapp.ui.util

import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.timestamp
import com.fenlevan.scorpionapp.ui.util.extensions.toString
import java.util.Date

object UnitsUtils {
    /**
     * Returns either "mph" or "kph", depending on user settings
     */
    fun getUnits(): String {
        // Reads the setting again only when nothing is cached or the cache is older than
        // cacheExpiration timestamp units. Between reads, a changed setting is not seen.
        if (cachedUnits == null || cacheLastUpdated + cacheExpiration < Date().timestamp) {
            cachedUnits = Injector.getInstance().settings.units
            cacheLastUpdated = Date().timestamp
        }

        return when(cachedUnits!!) {
            User.DistanceUnits.KMS -> "kph"
            User.DistanceUnits.MILES -> "mph"
        }
    }

    /**
     * Converts to mph or kph
     */
    fun convert(number: Double) : Double {
        // For example, 100.0 in mph mode becomes 62.1371 and then rounds to 62.14. In kph mode,
        // the value is only rounded.
        return if (getUnits() == "mph") {
            round(number * 0.621371)
        } else {
            round(number)
        }
    }

    /**
     * Returns the converted speed as string with the proper suffix
     */
    fun formatSpeed(speed: Double, decimals: Int = 0): String {
        // The decimals count only affects the text, which is formatted after convert has already
        // rounded to two places.
        return "${convert(speed).toString(decimals)} ${getUnits()}"
    }

    fun round(number: Double): Double {
        // Keeps two decimal places: 62.1371 × 100 = 6213.71, which rounds to 6214 and gives 62.14.
        return Math.round(number * 100.0) / 100.0
    }

    private var cachedUnits: User.DistanceUnits? = null
    private var cacheLastUpdated: Long = 0
    private const val cacheExpiration = 3
}
