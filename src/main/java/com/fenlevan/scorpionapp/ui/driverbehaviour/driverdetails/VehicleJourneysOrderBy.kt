/*
 * Sort orders for journeys; nextOrder cycles DEFAULT, HIGH_TO_LOW, LOW_TO_HIGH, then DEFAULT.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails

enum class VehicleJourneysOrderBy {
    HIGH_TO_LOW,
    LOW_TO_HIGH,
    DEFAULT;

    fun nextOrder() = when(this) {
        DEFAULT -> HIGH_TO_LOW
        HIGH_TO_LOW -> LOW_TO_HIGH
        LOW_TO_HIGH -> DEFAULT
    }
}
