/*
 * Menu configuration kinds, each with its text form; parsing falls back to fleet when no kind
 * matches.
 */
package com.fenlevan.scorpionapp.ui

enum class MenuConfigType(val string: String) {
    fleet("fleet"),
    adventure("adventure"),
    triumph("triumph"),
    stoptrack("stoptrack");

    companion object {
        fun fromString(text: String?): MenuConfigType {
            if (text.isNullOrBlank()) return fleet
            // Case is ignored, so "TRIUMPH" gives triumph.
            return values().firstOrNull { it.string.equals(text, true) } ?: fleet
        }
    }
}
