/*
 * Unit states, chosen by ordinal from a nibble of byte 2; toString drops the IS_ prefix for
 * display.
 */
package com.melratec.installer.data

enum class UnitState {
	IS_INVALID,
	IS_SET,
	IS_UNSET,
	IS_ALERT,
	IS_ALARM,
	IS_SLEEP,
	IS_TEST,
	IS_INSTALL,
	IS_UNSUBSCRIBED;

	override fun toString(): String{
		return when(this){
			IS_INVALID -> "INVALID"
			IS_SET-> "SET"
			IS_UNSET-> "UNSET"
			IS_ALERT-> "ALERT"
			IS_ALARM-> "ALARM"
			IS_SLEEP-> "SLEEP"
			IS_TEST-> "TEST"
			IS_INSTALL ->"INSTALL"
			IS_UNSUBSCRIBED -> "UNSUBSCRIBED"
		}
	}
}
