/*
 * Names eight personal and medical profile fields as file-private constants.
 */
package com.fenlevan.melratec.crashdetection.extensions

private enum class Properties {
    FIRSTNAME,
    LASTNAME,
    ALLERGIES,
    MEDICATIONS,
    OTHER,
    BLOODTYPE,
    DIABETIC,
    PHONE
}
