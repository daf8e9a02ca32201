/*
 * Converts an RSTMedicalData to and from a flat JSON string whose keys are the names of the
 * Properties entries. toJSON writes the six text fields as they are and the two enum fields by
 * their enum name. fromJSON parses the string once and then overwrites the fields of the same
 * object one after another. Each field's read is wrapped in its own try, so a failed read falls
 * back to null for text or to a fixed enum entry. The two private String? helpers at the end turn
 * the read text back into RSTBloodType and RSTDiabeticType, and they are what keep a round trip
 * through toJSON stable.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.dallarix.realsafetechnology.RSTMedicalData
import org.json.JSONArray
import org.json.JSONObject

/**
 * Blood type and diabetic state are written by enum name, which is the text fromJSON matches
 * against, ignoring case. The other six fields go in as they are.
 */
fun RSTMedicalData.toJSON(): String {
    // Keys are Properties entry names, and fromJSON looks up exactly these names, so renaming a
    // Properties entry makes strings saved earlier read back as missing fields.
    return jsonOf(
        Properties.FIRSTNAME.name to this.firstName,
        Properties.LASTNAME.name to this.lastName,
        Properties.ALLERGIES.name to this.allergies,
        Properties.MEDICATIONS.name to this.medications,
        Properties.OTHER.name to this.other,
        Properties.BLOODTYPE.name to this.bloodType.name,
        Properties.DIABETIC.name to this.diabetic.name,
        Properties.PHONE.name to this.phoneNumber
    ).toString()
}

/**
 * Overwrites all eight fields of this object in place from a string made by toJSON. Each field is
 * read on its own, so a missing or unreadable key resets only that field to its default.
 */
fun RSTMedicalData.fromJSON(jsonString: String?) {
    // A null or empty input returns before any field is touched, so the object keeps every value
    // it already had rather than being reset.
    if (jsonString.isNullOrEmpty()) return
    // Text that is not a JSON object makes this constructor throw, and nothing here catches it, so
    // the exception reaches the caller. No field has been assigned at that point, so the object is
    // left as it was.
    val json = JSONObject(jsonString)

    // The names, which the engine's validate() needs; a missing key reads back as null.
    this.firstName = if (json.isNull(Properties.FIRSTNAME.name)) null else json.getString(Properties.FIRSTNAME.name)
    // isNull is true both for an absent key and for a key holding JSON null, so either case stores
    // null here, the same as for firstName above.
    this.lastName = if (json.isNull(Properties.LASTNAME.name)) null else json.getString(Properties.LASTNAME.name)

    // Allergies
    this.allergies = try {
        // The subject is the constant String::class, so only the String::class arm is chosen. The
        // Int, Boolean, Long, Double, JSONObject, JSONArray and else arms, and their casts, are
        // not reached.
        when (String::class) {
            Int::class -> json.getInt(Properties.ALLERGIES.name) as String
            // getString throws when the key is absent, which sends control to the catch below.
            // Text equal to the word null is stored as an empty string, so stored "null" comes
            // back as "".
            String::class -> json.getString(Properties.ALLERGIES.name).let { if (it == "null") "" else it }
            Boolean::class -> json.getBoolean(Properties.ALLERGIES.name) as String
            Long::class -> json.getLong(Properties.ALLERGIES.name) as String
            Double::class -> json.getDouble(Properties.ALLERGIES.name) as String
            JSONObject::class -> json.getJSONObject(Properties.ALLERGIES.name).unwrapObject() as String
            JSONArray::class -> {
                val jsonArray = json.get(Properties.ALLERGIES.name)
                when (jsonArray) {
                    is JSONArray -> jsonArray as String
                    is JSONObject -> jsonArray.unwrapArray() as String
                    else -> JSONArray() as String               // default if unknown
                }
            }
            else -> json.get(Properties.ALLERGIES.name) as String
        }
    } catch (e: Exception) {
        // Provide default value if there is an exception
        when (String::class) {
            Int::class -> 0 as String
            // With the same constant subject, the catch always lands on this arm, so a missing or
            // unreadable allergies value leaves the field null rather than empty.
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0 as String
            JSONObject::class -> JSONObject() as String
            JSONArray::class -> JSONArray() as String // default if unknown
            else -> json.get(Properties.ALLERGIES.name) as String
        }    }

    // Medications
    this.medications = try {
        // Same steps as allergies. A missing key gives null, but a value whose text is "null"
        // gives "", so callers may see either for "no medications".
        when (String::class) {
            Int::class -> json.getInt(Properties.MEDICATIONS.name) as String
            String::class -> json.getString(Properties.MEDICATIONS.name).let { if (it == "null") "" else it }
            Boolean::class -> json.getBoolean(Properties.MEDICATIONS.name) as String
            Long::class -> json.getLong(Properties.MEDICATIONS.name) as String
            Double::class -> json.getDouble(Properties.MEDICATIONS.name) as String
            JSONObject::class -> json.getJSONObject(Properties.MEDICATIONS.name).unwrapObject() as String
            JSONArray::class -> {
                val jsonArray = json.get(Properties.MEDICATIONS.name)
                when (jsonArray) {
                    is JSONArray -> jsonArray as String
                    is JSONObject -> jsonArray.unwrapArray() as String
                    else -> JSONArray() as String               // default if unknown
                }
            }
            else -> json.get(Properties.MEDICATIONS.name) as String
        }
    } catch (e: Exception) {
        // Provide default value if there is an exception
        when (String::class) {
            Int::class -> 0 as String
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0 as String
            JSONObject::class -> JSONObject() as String
            JSONArray::class -> JSONArray() as String // default if unknown
            else -> json.get(Properties.MEDICATIONS.name) as String
        }
    }

    // Other
    this.other = try {
        // Same steps again for the free-text field: a missing or unreadable key gives null, "null"
        // text gives "", and any other text is kept unchanged.
        when (String::class) {
            Int::class -> json.getInt(Properties.OTHER.name) as String
            String::class -> json.getString(Properties.OTHER.name).let { if (it == "null") "" else it }
            Boolean::class -> json.getBoolean(Properties.OTHER.name) as String
            Long::class -> json.getLong(Properties.OTHER.name) as String
            Double::class -> json.getDouble(Properties.OTHER.name) as String
            JSONObject::class -> json.getJSONObject(Properties.OTHER.name).unwrapObject() as String
            JSONArray::class -> {
                val jsonArray = json.get(Properties.OTHER.name)
                when (jsonArray) {
                    is JSONArray -> jsonArray as String
                    is JSONObject -> jsonArray.unwrapArray() as String
                    else -> JSONArray() as String               // default if unknown
                }
            }
            else -> json.get(Properties.OTHER.name) as String
        }
    } catch (e: Exception) {
        // Provide default value if there is an exception
        when (String::class) {
            Int::class -> 0 as String
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0 as String
            JSONObject::class -> JSONObject() as String
            JSONArray::class -> JSONArray() as String // default if unknown
            else -> json.get(Properties.OTHER.name) as String
        }
    }

    // BloodType
    this.bloodType = try {
        // The text is read exactly like the fields above, and only then turned into an enum by
        // RSTBloodTypeFromString on the closing line. This way a failed read, which yields null,
        // still ends as a valid RSTBloodType.
        when (String::class) {
            Int::class -> json.getInt(Properties.BLOODTYPE.name) as String
            // Example: a stored "null" becomes "". No enum name equals "", so the conversion below
            // returns RSTBloodType.unknown, the same result as a missing key.
            String::class -> json.getString(Properties.BLOODTYPE.name).let { if (it == "null") "" else it }
            Boolean::class -> json.getBoolean(Properties.BLOODTYPE.name) as String
            Long::class -> json.getLong(Properties.BLOODTYPE.name) as String
            Double::class -> json.getDouble(Properties.BLOODTYPE.name) as String
            JSONObject::class -> json.getJSONObject(Properties.BLOODTYPE.name).unwrapObject() as String
            JSONArray::class -> {
                val jsonArray = json.get(Properties.BLOODTYPE.name)
                when (jsonArray) {
                    is JSONArray -> jsonArray as String
                    is JSONObject -> jsonArray.unwrapArray() as String
                    else -> JSONArray() as String               // default if unknown
                }
            }
            else -> json.get(Properties.BLOODTYPE.name) as String
        }
    } catch (e: Exception) {
        // Provide default value if there is an exception
        when (String::class) {
            Int::class -> 0 as String
            // The null chosen here is passed to RSTBloodTypeFromString, whose null branch maps it
            // to RSTBloodType.unknown.
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0 as String
            JSONObject::class -> JSONObject() as String
            JSONArray::class -> JSONArray() as String // default if unknown
            else -> json.get(Properties.BLOODTYPE.name) as String
        }
    }.RSTBloodTypeFromString()

    // DiabeticType
    this.diabetic = try {
        // Same two steps as blood type, but the fallback entry is RSTDiabeticType.notDiabetic. A
        // missing, null or unrecognised diabetic value therefore reads as not diabetic.
        when (String::class) {
            Int::class -> json.getInt(Properties.DIABETIC.name) as String
            String::class -> json.getString(Properties.DIABETIC.name).let { if (it == "null") "" else it }
            Boolean::class -> json.getBoolean(Properties.DIABETIC.name) as String
            Long::class -> json.getLong(Properties.DIABETIC.name) as String
            Double::class -> json.getDouble(Properties.DIABETIC.name) as String
            JSONObject::class -> json.getJSONObject(Properties.DIABETIC.name).unwrapObject() as String
            JSONArray::class -> {
                val jsonArray = json.get(Properties.DIABETIC.name)
                when (jsonArray) {
                    is JSONArray -> jsonArray as String
                    is JSONObject -> jsonArray.unwrapArray() as String
                    else -> JSONArray() as String               // default if unknown
                }
            }
            else -> json.get(Properties.DIABETIC.name) as String
        }
    } catch (e: Exception) {
        // Provide default value if there is an exception
        when (String::class) {
            Int::class -> 0 as String
            // This null becomes RSTDiabeticType.notDiabetic once RSTDiabeticTypeFromString runs on
            // the result.
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0 as String
            JSONObject::class -> JSONObject() as String
            JSONArray::class -> JSONArray() as String // default if unknown
            else -> json.get(Properties.DIABETIC.name) as String
        }
    }.RSTDiabeticTypeFromString()

    // Phone Number
    this.phoneNumber = try {
        // The phone number is kept as raw text with no format check. A missing key gives null, and
        // a stored "null" gives "", as for the other text fields.
        when (String::class) {
            Int::class -> json.getInt(Properties.PHONE.name) as String
            String::class -> json.getString(Properties.PHONE.name).let { if (it == "null") "" else it }
            Boolean::class -> json.getBoolean(Properties.PHONE.name) as String
            Long::class -> json.getLong(Properties.PHONE.name) as String
            Double::class -> json.getDouble(Properties.PHONE.name) as String
            JSONObject::class -> json.getJSONObject(Properties.PHONE.name).unwrapObject() as String
            JSONArray::class -> {
                val jsonArray = json.get(Properties.PHONE.name)
                when (jsonArray) {
                    is JSONArray -> jsonArray as String
                    is JSONObject -> jsonArray.unwrapArray() as String
                    else -> JSONArray() as String               // default if unknown
                }
            }
            else -> json.get(Properties.PHONE.name) as String
        }
    } catch (e: Exception) {
        // Provide default value if there is an exception
        when (String::class) {
            Int::class -> 0 as String
            // This is the last field, and since each read catches its own exception, reaching here
            // means all eight fields have been reassigned.
            String::class -> null
            Boolean::class -> null
            Long::class -> null
            Double::class -> 0.0 as String
            JSONObject::class -> JSONObject() as String
            JSONArray::class -> JSONArray() as String // default if unknown
            else -> json.get(Properties.PHONE.name) as String
        }
    }

}

/**
 * Finds the entry whose name equals the text, ignoring case. toJSON writes bloodType.name, so the
 * round trip returns the same entry; for instance, the name read back fully upper-cased still
 * matches. Text that matches no entry and a null receiver both give RSTBloodType.unknown.
 */
private fun String?.RSTBloodTypeFromString(): RSTBloodType {
    // The outer elvis covers the null receiver, while the inner one covers text that matches no
    // name.
    return this?.let { type ->
        RSTBloodType.values().find { it.name.equals(type, ignoreCase = true) } ?: RSTBloodType.unknown
    } ?: RSTBloodType.unknown
}

/**
 * Uses the same case-insensitive name match as the blood type helper. Here unmatched or null text
 * falls back to RSTDiabeticType.notDiabetic, so a bad value can never produce a diabetic entry.
 */
private fun String?.RSTDiabeticTypeFromString(): RSTDiabeticType {
    // values() is looked up on each call and searched in declaration order, and the first name
    // that matches is used.
    return this?.let { type ->
        RSTDiabeticType.values().find { it.name.equals(type, ignoreCase = true) } ?: RSTDiabeticType.notDiabetic
    } ?: RSTDiabeticType.notDiabetic
}
