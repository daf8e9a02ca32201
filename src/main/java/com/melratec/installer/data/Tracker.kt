/*
 * Decodes one tracker's advertised bytes into nullable status fields, keyed by its address. The
 * secondary constructor turns the address into a decimal id and bytes 2 to 5 into enums, numbers
 * and flags. A field stays null when the payload is short or its nibble has no matching enum
 * value. isValid reports whether the core fields were all decoded, and toString prints them for
 * display.
 */
package com.melratec.installer.data

import android.util.Log
import com.melratec.installer.extensions.getBit
import com.melratec.installer.extensions.getFirstNibble
import com.melratec.installer.extensions.getSecondNibble
import com.melratec.installer.extensions.toHexString
import java.util.Date

class Tracker() {

/**
 * Maps the 4-bit HDOP code to a value: index 0 gives 0.25, 12 gives 4.0 and 15 gives 7.0.
 */
val hdopLookUp = listOf(0.25f, 0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.25f, 2.5f, 2.75f, 3f, 4f, 5f, 6f, 7f)

var discovered: Long? = Date().time
var macAddress: String? = null
//decimal value of the last three octets of the mac address
var id:String? =null
var rawData: ByteArray? = null

var state: UnitState? = null
var installPhase: InstallPhase? = null
var voltage: Double? = null
var modemStatus: ModemStatus? = null
var ignition: Boolean? = null
var gpsFix: Boolean? = null
var gpsSource: Int? = null
var internalBatteryReady: Boolean? = null
var satellites: Int? = null
var hDop: Float? = null

fun isValid(): Boolean = state != null && installPhase != null && voltage != null && modemStatus != null && ignition != null && gpsFix != null && satellites != null && hDop != null
/**
 * True for four of the nine states; a null state gives false.
 */
val installComplete: Boolean get() = (state == UnitState.IS_SET || state == UnitState.IS_UNSET || state == UnitState.IS_ALARM || state == UnitState.IS_ALERT)

constructor(address: String, byteArray: ByteArray) : this() {
	this.macAddress = address
	// The id is the last three octets read as one hex number, e.g. 89:89:89 gives 0x898989 =
	// 9013641; with fewer or more than six octets the id stays null.
	val octets = address.split(":")
	if(octets.size == 6) {
		val idStr = "${octets[3]}${octets[4]}${octets[5]}"
		id = idStr.toLong(16).toString()
	}

	Log.e("ERROW", "${byteArray.toHexString()} ${byteArray.size}")
	rawData = byteArray
	// Payloads shorter than 7 bytes leave every decoded field null; only bytes 2 to 5 are read.
	if (byteArray.size >= 7) {
		// A nibble past the last ordinal leaves the field null, e.g. 9 to 15 for the nine unit
		// states.
		if ((byteArray[2].getFirstNibble()) < UnitState.values().size) {
			state = UnitState.values()[(byteArray[2].getFirstNibble())]
		}
		if (byteArray[2].getSecondNibble() < InstallPhase.values().size) {
			installPhase = InstallPhase.values()[(byteArray[2].getSecondNibble())]
		}
		// Voltage comes in tenths of a volt: 0x9B = 155 gives 15.5.
		voltage = (byteArray[3].toUByte().toInt() and 0xff) / 10.0

		if (byteArray[4].getFirstNibble() < ModemStatus.values().size) {
			modemStatus = ModemStatus.values()[byteArray[4].getFirstNibble()]
		}
		ignition = byteArray[4].getBit(3) == 1
		gpsFix = byteArray[4].getBit(2) == 1

		gpsSource = byteArray[4].getBit(1)
		internalBatteryReady = byteArray[4].getBit(0) == 1

		if ((byteArray[5].getFirstNibble()) <= 15) {
			satellites = (byteArray[5].getFirstNibble())
		}
		if ((byteArray[5].getSecondNibble()) <= 15) {
			val index = byteArray[5].getSecondNibble()
			// hDop falls back to 0.25 when the index lies outside the 16-entry table.
			hDop = 0.25f
			if (index < hdopLookUp.size && index >= 0) {
				hDop = hdopLookUp[index]
			}
		}
	}
}

/**
 * Prints only the fields that isValid checks, one per line; any null field prints as null.
 */
override fun toString(): String {
	return "state:$state\n" +
			"installPhase:$installPhase\n" +
			"voltage:$voltage\n" +
			"modemStatus:$modemStatus\n" +
			"ignition:$ignition\n" +
			"gpsFix:$gpsFix\n" +
			"satellites:$satellites\n" +
			"hDop:$hDop\n"
}

companion object {

	fun mock(randomMac:Boolean = false): Tracker {
		val tracker = Tracker()
		tracker.id = "9299"
		tracker.discovered = Date().time + 999999999
		tracker.macAddress = if(randomMac) "89:89:89:89:89:" + (0..99).random() else
			"89:89:89:89:89:89"
		tracker.state = UnitState.IS_SET
		tracker.installPhase = InstallPhase.INSTALL_CHECK_HELLO
		tracker.voltage = 15.5
		tracker.modemStatus =  ModemStatus.ONLINE
		tracker.ignition = true
		tracker.gpsFix = false
		tracker.gpsSource = 1
		tracker.satellites = 0
		tracker.hDop = 10f
		tracker.internalBatteryReady = false
		return tracker
	}
}

}
