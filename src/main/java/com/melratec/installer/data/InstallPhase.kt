/*
 * Install phases, chosen by Tracker as an ordinal from a nibble of byte 2, so declaration order
 * matters.
 */
package com.melratec.installer.data

enum class InstallPhase {
	INSTALL_BEGIN,
	INSTALL_POWER_UP_DELAY,
	INSTALL_CHECK_GSM,
	INSTALL_CHECK_HELLO,
	INSTALL_HELLO_CONFIRMED,
	INSTALL_CHECK_INTERNAL_GPS,
	INSTALL_CHECK_EXTERNAL_GPS,
	INSTALL_CHECK_VTS,
	INSTALL_CHECK_REPORT,
	INSTALL_REPORT_CONFIRMED,
	INSTALL_CANCEL,
	INSTALL_OK,
	INSTALL_COMPLETED,
	INSTALL_IDLE
}
