package com.melratec.installer.extensions

/**
 * Bit [position] of this byte, 0 being the least significant: 1 when set, 0 otherwise.
 */
fun Byte.getBit(position: Int): Int = (toInt() shr position) and 1

/**
 * The high nibble (bits 7..4) of this byte, 0..15: 0xA5 gives 10.
 */
fun Byte.getFirstNibble(): Int = (toInt() shr 4) and 0x0F

/**
 * The low nibble (bits 3..0) of this byte, 0..15: 0xA5 gives 5.
 */
fun Byte.getSecondNibble(): Int = toInt() and 0x0F

/**
 * Upper-case hex digits, two per byte, no separator: [0x0A, 0xFF] gives "0AFF".
 */
fun ByteArray.toHexString(): String = joinToString("") { String.format("%02X", it) }
