package com.fenlevan.scorpionapp.ui.util.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Upper-case labels.
 */
fun Boolean.toOnOff(): String = if (this) "ON" else "OFF"

/**
 * Any non-zero value counts as on.
 */
fun Int.toOnOff(): String = (this != 0).toOnOff()

/**
 * Formats with exactly [decimals] digits after the point, rounding half up, e.g. 2.345 with 2
 * gives "2.35".
 */
fun Double.toString(decimals: Int): String = String.format("%.${decimals}f", this)

/**
 * Parses the text with [format] in an English locale; throws ParseException when it does not
 * match.
 */
fun String.toDate(format: String): Date = SimpleDateFormat(format, Locale.ENGLISH).parse(this)!!

/**
 * Splits a full name at its first space into first and last name; the last name is empty when there
 * is no space. Always gives two parts.
 */
fun String.splitName(): List<String> {
    // The limit keeps everything after the first space in the last name: "Ann Marie Lee" gives
    // "Ann" and "Marie Lee".
    val parts = trim().split(" ", limit = 2)
    // Extra spaces between the names are trimmed off; an empty string gives two empty parts.
    return listOf(parts[0], parts.getOrElse(1) { "" }.trim())
}

/**
 * Reads a BuildConfig list written as "[a, b]" into its items; "[]" gives an empty list.
 */
fun splitBuildConfigArray(array: String): List<String> =
    array.trim().removePrefix("[").removeSuffix("]")
        .split(",")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
