/*
 * Maps a fleet user to and from snake_case JSON. The account fields shared with drivers pass
 * through readAccount and accountJson. read then adds the customer id, the nested customer through
 * CustomerDeserializer, the permission ids and the type, and write puts the same keys back in the
 * same order.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

/**
 * A customer's user; type "CustomerSuper" is a super-user, permissions are access-right ids.
 */
class User : AccountHolder {
    override var id: Int = 0
    override var firstName: String = ""
    override var lastName: String = ""
    override var mobilePhone: String = ""
    override var email: String = ""
    override var distanceUnits: DistanceUnits = DistanceUnits.KMS
    override var timezone: String = ""

    var customerId: Int = 0
    var customer: Customer? = null
    var permissions: List<Int>? = null
    var type: String? = null

    enum class DistanceUnits(val string: String) {
        KMS("kilometers"), MILES("miles");

        companion object {
            /**
             * Only a case-insensitive match of "miles" gives MILES; null, "kilometers" or any
             * other text gives KMS.
             */
            fun fromString(text: String?) = if (MILES.string.equals(text, true)) MILES else KMS
        }
    }
}

class UserDeserializer : BaseDeserializer<User>() {
    override fun read(json: JSONObject) = User().apply {
        readAccount(json)
        customerId = json.valueOf<Int>("customer_id")!!
        // has() checks for the nested object first, so a reply without "customer" leaves it null
        // instead of reaching the !!.
        customer = if (json.has("customer")) CustomerDeserializer().read(json.valueOf<JSONObject>("customer")!!) else null
        // Each array entry is read with getInt, so [3, 7] gives listOf(3, 7); when valueOf gives
        // no array, permissions stays null.
        permissions = json.valueOf<JSONArray>("permissions")?.let { array -> (0 until array.length()).map { array.getInt(it) } }
        type = json.valueOf("type")
    }

    /**
     * Null permissions are written as an empty array, so reading the written JSON back gives an
     * empty list, not null.
     */
    override fun write(value: User): JSONObject = value.accountJson(
        "customer_id" to value.customerId,
        "customer" to value.customer?.let { CustomerDeserializer().write(it) },
        "permissions" to JSONArray(value.permissions ?: listOf<Int>()),
        "type" to value.type
    )
}

/** Reads the account fields that users and drivers share. */
internal fun AccountHolder.readAccount(json: JSONObject) {
    id = json.valueOf<Int>("id")!!
    firstName = json.valueOf("first_name") ?: ""
    lastName = json.valueOf("last_name") ?: ""
    mobilePhone = json.valueOf("mobile_phone") ?: ""
    email = json.valueOf("email") ?: ""
    distanceUnits = User.DistanceUnits.fromString(json.valueOf("distance_units"))
    timezone = json.valueOf("timezone") ?: ""
}

/** The account fields that users and drivers share, then [more]. */
internal fun AccountHolder.accountJson(vararg more: Pair<String?, Any?>): JSONObject = jsonOf(
    "id" to id,
    "first_name" to firstName,
    "last_name" to lastName,
    "mobile_phone" to mobilePhone,
    "email" to email,
    "distance_units" to distanceUnits.string,
    "timezone" to timezone,
    *more
)
