/*
 * Converts Subscription objects to and from JSONObject, with read and write sharing the same nine
 * keys so written JSON reads back.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.valueOf as field
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class SubscriptionDeserializer : BaseDeserializer<Subscription>() {

    override fun read(json: JSONObject): Subscription = Subscription().apply {
        // Only the two ids use !!, so read throws NullPointerException if the helper yields null
        // for either of them.
        unitId = json.field<Int>("unit_id")!!
        customerId = json.field<Int>("customer_id")!!
        length = json.field("length")
        start = json.field("sub_start")
        end = json.field("sub_end")
        monitored = json.field("monitored")
        paypalSubscribedId = json.field("paypalSubscribedId")
        status = json.field("status")
        invoiced = json.field("invoiced")
    }

    override fun write(value: Subscription): JSONObject = value.run {
        // Keys must match those in read, including sub_start and sub_end for start and end, or
        // written JSON won't read back.
        jsonOf(
            "unit_id" to unitId,
            "customer_id" to customerId,
            "length" to length,
            "sub_start" to start,
            "sub_end" to end,
            "monitored" to monitored,
            "paypalSubscribedId" to paypalSubscribedId,
            "status" to status,
            "invoiced" to invoiced,
        )
    }
}
