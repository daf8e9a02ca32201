/*
 * Defines three score orderings, and nextOrder cycles them DEFAULT, HIGH_TO_LOW, LOW_TO_HIGH, then
 * back to DEFAULT.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

enum class VehicleScoresOrderBy {

    HIGH_TO_LOW,
    LOW_TO_HIGH,
    DEFAULT;

    fun nextOrder() : VehicleScoresOrderBy{
        return when(this){
            DEFAULT -> HIGH_TO_LOW
            HIGH_TO_LOW -> LOW_TO_HIGH
            LOW_TO_HIGH -> DEFAULT
        }
    }
}
