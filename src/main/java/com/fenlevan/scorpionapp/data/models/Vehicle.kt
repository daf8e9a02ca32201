/*
 * Holds one vehicle's record: the ids linking it to a customer, unit, dealership and fitter,
 * install and mode timestamps, descriptive details, latest position, groups and pending commands.
 * Every property is mutable and has a default, so callers fill it in after construction. The
 * nested enums turn stored codes or flags into typed values, and each has a fixed result for blank
 * or unknown input. The derived members build a display name and a search title, and check the
 * position state and the pending commands.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Searchable

class Vehicle : Searchable, IdReferenceable {

    override var id: Int = 0

    var customerId: Int = 0
    var unitId: Int = 0
    var dealershipId: Int = 0
    var fitterId: Int = 0
    var installComplete: Int = 0

    var timestamp: Long? = 0L
    var installed: Long? = 0L

    var alias: String? = null
    var fuelType: String? = null
    var odometer: Double = 0.0
    var aux0Name: String? = null

    var gSense: GSense = GSense.NOTINSTALLED
    var gSenseNumber: String? = null

    var vehicleUnit: VehicleUnit? = null

    var eWMEnabled: EWM = EWM.NOTINSTALLED
    var eWMSMSNumber: String? = null

    var pendingCommands: List<Command>? = null

    var transportModeBegin: Long? = null
    var transportModeEnd: Long? = null

    var garageModeBegin: Long? = null
    var garageModeEnd: Long? = null

    var registration: String? = null
    var batteryType: BatteryType? = null

    var make: String? = null
    var model: String? = null
    var colour: String? = null
    var description: String? = null
    var vin: String? = null

    var privacyMode: Boolean? = null
    var type: VehicleType = VehicleType.CAR
    var position: VehiclePosition? = null
    var zeroSpeedMode: Boolean? = null

    var groups: List<VehicleGroup>? = null
    var journey: Journey? = null

    /**
     * Joins make and model with a space, so make Ford and model Focus give "Ford Focus".
     */
    val name: String
        get() = "${make} ${model}"

    /**
     * Returns false when position is null, because the safe call yields null, which matches
     * neither code.
     */
    fun isInAlertMode() = position?.state == "ALM" || position?.state == "ALT"

    /**
     * Uses alias when it has non-blank text and otherwise uses name, so no alias, Ford Focus and
     * registration X1 give "Ford Focus - X1".
     */
    override val searchTitle get() =
        if (alias.isNullOrBlank()) "${name} - ${registration}" else "${alias} - ${registration}"

    /**
     * pendingCommands must be set before this is called, since !! throws on null; the result is
     * true if any command is named EWM.
     */
    fun isCommandPending() = pendingCommands!!.any { it.name == "EWM" }

    /**
     * string holds the stored code, while toString gives a readable label.
     */
    enum class BatteryType(val string: String) {
        LA12v("12VLA"),
        LI12v("12VLI"),
        LA6v("6VLA");

        override fun toString() =
            when (this) {
                LA12v -> "12v Lead-Acid"
                LI12v -> "12v Lithium"
                LA6v -> "6v Lead-Acid"
            }

        companion object {
            /**
             * Matching ignores case, so "12vla" gives LA12v; blank or unmatched text gives null,
             * not a default.
             */
            fun fromString(text: String?) =
                if (text.isNullOrBlank()) null else values().firstOrNull { it.string.equals(text, true) }
        }
    }

    enum class VehicleType(val string: String) {
        CAR("Car"), BIKE("Bike"), HGV("HGV"), VAN("Van");

        companion object {
            /**
             * Null, blank or unrecognised text falls back to CAR; matching ignores case, so "hgv"
             * gives HGV.
             */
            fun fromString(text: String?): VehicleType {
                return when {
                    text.isNullOrBlank() -> { VehicleType.CAR }
                    VehicleType.CAR.string.equals(text, true) -> { VehicleType.CAR }
                    VehicleType.BIKE.string.equals(text, true) -> { VehicleType.BIKE }
                    VehicleType.HGV.string.equals(text, true) -> { VehicleType.HGV }
                    VehicleType.VAN.string.equals(text, true) -> { VehicleType.VAN }
                    else -> { VehicleType.CAR }
                }
            }
        }
    }

    enum class GSense(val string: String?) {
        NOTINSTALLED(null),
        ACTIVE("1"),
        INACTIVE("0");

        companion object {
            /**
             * Only "1" and "0" map to ACTIVE and INACTIVE; null, blank or any other text gives
             * NOTINSTALLED.
             */
            fun fromString(text: String?): GSense {
                return when {
                    text.isNullOrBlank() -> { GSense.NOTINSTALLED }
                    GSense.ACTIVE.string.equals(text, true) -> { GSense.ACTIVE }
                    GSense.INACTIVE.string.equals(text, true) -> { GSense.INACTIVE }
                    else -> { GSense.NOTINSTALLED }
                }
            }
        }
    }

    enum class EWM(val string: Boolean?) {
        NOTINSTALLED(null),
        ACTIVE(true),
        INACTIVE(false);

        companion object {
            /**
             * Compares value with each entry's flag, so true gives ACTIVE, false gives INACTIVE
             * and null gives NOTINSTALLED.
             */
            fun fromBoolean(value: Boolean?): EWM {
                return when (value) {
                    EWM.ACTIVE.string -> { EWM.ACTIVE }
                    EWM.INACTIVE.string -> { EWM.INACTIVE }
                    else -> { EWM.NOTINSTALLED }
                }
            }
        }
    }
}
