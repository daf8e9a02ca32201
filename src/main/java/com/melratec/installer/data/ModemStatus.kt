/*
 * Modem states, chosen by ordinal from a nibble of byte 4.
 */
package com.melratec.installer.data

enum class ModemStatus {
	REBOOTING, SEARCHING, REGISTERED, ONLINE
}
